/*
 * An event that carries only an immutable action name, used as its event type code when consumers
 * are matched.
 */
package kd.data.disf.event;

import java.io.Serializable;

/**
 * 
 *
 *  <br>Details : 
 *  	通知事件，以动作名称作为事件类型编码
 */
public class NotifyEvent implements Serializable {

	private static final long serialVersionUID = -4279351318442655409L;

	private final String actionName;

	public NotifyEvent(String actionName) {
		this.actionName = actionName;
	}

	/**
	 * @return 动作名称，与注册消费者时的事件类型编码一致
	 */
	public String getActionName() {
		return actionName;
	}
}
