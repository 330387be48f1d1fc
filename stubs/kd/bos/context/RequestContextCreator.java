/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.context.RequestContextCreator:
 * copies the calling thread's context for work on pool threads.
 */
package kd.bos.context;

public class RequestContextCreator {

	public static RequestContext createForThreadPool() {
		return RequestContext.get().copy();
	}
}
