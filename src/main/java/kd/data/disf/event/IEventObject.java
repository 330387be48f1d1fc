package kd.data.disf.event;

/**
 * 
 *
 *  <br>Details : 
 *  	事件对象，以事件ID标识
 *
 * @param <T> 事件ID类型
 */
public interface IEventObject<T> {

	/**
	 * @return 事件ID
	 */
	public T getEventId();
}
