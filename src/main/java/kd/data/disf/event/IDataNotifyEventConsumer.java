/*
 * Receives notify events, with one callback for plain events and another that pairs an event with
 * a Throwable.
 */
package kd.data.disf.event;

import java.io.Serializable;

/**
 * 
 *
 *  <br>Details : 
 *  	通知事件的消费者
 */
public interface IDataNotifyEventConsumer {

	public Serializable getId();

	public void acceptErrorEvent(NotifyEvent notifyEvent, Throwable exception);

	public void acceptNotifyEvent(NotifyEvent notifyEvent);
}
