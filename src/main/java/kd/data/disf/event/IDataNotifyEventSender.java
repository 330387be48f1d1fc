/*
 * Declares how notify and error events are sent and how consumers are registered per event type
 * code, which matches NotifyEvent's action name.
 */
package kd.data.disf.event;

/**
 * 
 *
 *  <br>Details : 
 *  	通知事件的发送者，按事件类型编码将事件发给注册的消费者
 */
public interface IDataNotifyEventSender {

	public void sendNotifyEvent(NotifyEvent notifyEvent);

	public void sendErrorEvent(NotifyEvent notifyEvent, Throwable exception);

	public boolean registerNotifyEventConsumer(String eventTypeCode, IDataNotifyEventConsumer consumer);

	public boolean registerErrorEventConsumer(String eventTypeCode, IDataNotifyEventConsumer consumer);
}
