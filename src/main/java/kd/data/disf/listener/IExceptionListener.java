package kd.data.disf.listener;

/**
 * Receives a raised exception. The meaning of the boolean result is set by whichever caller
 * notifies the listener.
 */
public interface IExceptionListener {
	
	
	/**
	 * @param throwable exception
	  */
	boolean onError(Throwable throwable);
}
