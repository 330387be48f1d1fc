package kd.data.disf.model;

import java.util.Iterator;
import java.util.Set;

import kd.data.disf.fetcher.IElementKeyFetcher;

/**
 * 
 *
 *  <br>Details : 
 *  	元素查询接口，可根据元素主键得到对应元素或元素索引(位置)
 *
 * @param <E> 元素类型，对应数据库实体类
 */
public interface IElementLookupProvider<E>  extends Iterable<E>{
		
	/**
	 * 
	 * <br> 将ID作为元素主键的查找方式
	 * @param id ID of Element
	 * @return Element
	 */
	public E get(Object id);
	
	/**
	 * 
	 * <br> 获取元素的索引
	 * @see IElementLookupProvider#get(Object)
	 * @param id ID of Element
	 * @return Index Of an Element
	 */
	public Integer getIndex(Object id);
	
	/**
	 * 
	 * <br> 获取元素是否存在
	 * @see IElementLookupProvider#get(Object)
	 * @param id
	 * @return True Or False,can not determine if the element has a null value
	 */
	public boolean contain(Object id);
	
	/**
	 * Plain iteration excludes no keys and passes a null key fetcher, so implementations must
	 * accept a null exclusion set and a null fetcher.
	 */
	@Override
	default Iterator<E> iterator() {
		return getRetainedElements(null);
	}
	

	/**
	 * 
	 * <br> Iterator of all elements which was not remove
	 * <br>所有没被移除的元素
	 * @param needExcludedElementKeys Exclude Elements,Which by Its Keys
	 * @param keyFetcher To specify a mechanism for getting key from Element
	 * @return All Iterator Of All Elements Which Not Be Removed
	 */
	public Iterator<E> getRetainedElements(Set needExcludedElementKeys,IElementKeyFetcher<?, E>  keyFetcher);
	
	
	/**
	 * 
	 * <p> 获取元素集合，可排除特定Id的元素，keyFetcher传入null</p>
	 * @param needExcludedElementKeys 排除包含的元素主键
	 * @return All Iterator Of All Elements Which Not Be Removed
	 */
	default Iterator<E> getRetainedElements(Set needExcludedElementKeys){
		// Passes a null key fetcher. Implementations must handle that case themselves.
		return getRetainedElements(needExcludedElementKeys,null);
	}
	
	/**
	 * Per contain(), a stored null element cannot be told apart from an absent one, so this count
	 * alone does not show which ids hold values.
	 */
	public int size();

	
}
