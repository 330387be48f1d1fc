/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.context.RequestContext:
 * the current thread's request context, carrying the account and user ids.
 */
package kd.bos.context;

import java.io.Serializable;

public class RequestContext implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

	private String accountId = "default";

	private String userId;

	public static RequestContext get() {
		return CURRENT.get();
	}

	/**
	 * Installs a copy of the context as the current thread's context.
	 */
	public static RequestContext copyAndSet(RequestContext ctx) {
		RequestContext copy = ctx.copy();
		CURRENT.set(copy);
		return copy;
	}

	RequestContext copy() {
		RequestContext copy = new RequestContext();
		copy.accountId = accountId;
		copy.userId = userId;
		return copy;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		return "RequestContext [accountId=" + accountId + ", userId=" + userId + "]";
	}
}
