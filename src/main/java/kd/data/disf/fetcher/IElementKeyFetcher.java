package kd.data.disf.fetcher;

/**
 * 
 *
 *  <br>Details : 
 *  	从元素中获取其主键(元素 -&gt; 主键)
 *
 * @param <KEY> 主键类型
 * @param <E> 元素类型
 */
public interface IElementKeyFetcher<KEY, E> {

	/**
	 * @param element 元素
	 * @return 元素对应的主键
	 */
	public KEY fetchKey(E element);
}
