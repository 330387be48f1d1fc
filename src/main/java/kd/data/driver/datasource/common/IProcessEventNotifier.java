/*
 * Receives progress callbacks for a running process at three points: before, during and after an
 * event. Each call gets an event type code, the event object and optional result objects.
 */
package kd.data.driver.datasource.common;

import kd.data.disf.event.IEventObject;

/**
 * 在方法体执行时，触发执行回调的执行。<br>
 * <pre>
 * 可采用此接口做程序运行进度的通知，具体逻辑参考以下示例：
 *          IProcessEventNotifier processNotifier = getNotifier(sessionId);
 *          if(processNotifier != null){
 *              processNotifier.beforeEvent(0, null);
 *          }
 * </pre>
 *
 */
public interface IProcessEventNotifier<T extends IEventObject> {

  void beforeEvent(int eventType, T eventObject, Object... resultObjs);

  void onProcessingEvent(int eventType, T eventObject, Object... resultObjs);

  void afterEvent(int eventType, T eventObject, Object... resultObjs);
}
