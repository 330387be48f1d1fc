package kd.data.disf.model;

/**
 * 
 *
 *  <br>Details : <br>
 *  <p>
 *  	数组元素根据关键字的获取接口,和IElementLookupProvider的元素主键组元素<br>
 *  	E的元素ID和该元素的主键组id一致<br>
 *  	E的主键组不局限于单值,返回多个值的情况即为多元素主键组<br>
 *  	根据实现不同，可能支持固定主键组多个返回值的单值等价<br>
 *  	或者主键组采用key + value的形式<br>
 *  	子级实现类需要根据实际情况特例处理<br>
 *  </p>
 *
 * @param <KEY>
 */
@FunctionalInterface
public interface IElementKeyProvider<KEY> {
		
	/** 
	 * 
	 * <br> 元素查找ID，并在id相同情况下
	 * <br> 保证元素equals相等
	 * <br> 默认equals,hashcode都和id相等
	 * <br> getElement(eid)获取到的元素eid和e.eid相等，元素不为空 
	 * <br> 元素主键可能不止一个
	 * @return 当前元素对应的主键，也代表该元素在数组中唯一标识
	 */
	public KEY[] elementKey();
		
	
	
}
