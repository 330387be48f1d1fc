package kd.data.disf.stream.datablock;

/**
 * 
 *
 *  <br>Details : 
 *  	异步流中的数据块
 *
 * @param <T> 数据类型
 */
public interface IAsyncStreamDataBlock<T> {

	/**
	 * The only abstract method, so a lambda can wrap one queued item.
	 */
	public T getData();
}
