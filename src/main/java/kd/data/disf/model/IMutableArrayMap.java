package kd.data.disf.model;

import java.util.Iterator;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * 	
 *  <br>Details : 
 *  		Mutable Array Store Data,Which Have Same DataStruct,Same DataType 
 *  		Elements Are Looked Up By Key Through An Index Of Their Position In The Array.
 *  		One Element Position Can Be Indexed By More Than One Key.
 *
 * @param <K> 元素主键类型
 * @param <V> 元素类型
 */
public interface IMutableArrayMap<K,V> extends IMutableArrayBaseObject<V>{
	


	public V getByIndex(int fromIndex);
	
	public V[] getByIndex(int fromIndex,int offsetIndex);
	
	public Map.Entry<K[],V> getEntryByIndex(int index);
	
	public Map.Entry<K[],V>[] getEntryByIndex(int fromIndex,int offsetIndex);
	
	public Integer getIndex(K elementKey);
	
	public Integer removeIndex(K elementKey);
	
	public void addIndex(K elementKey,int index);
	
	public Iterator<Map.Entry<K[],V>> getMultiKeyEntryIterator();
	
	public Iterator<Map.Entry<K,V>> getEntryIterator();
	
	default void addIndex(K[] elementKeys,int index) {
		// Every key of a multi-key element points to the same index. A null or empty key array
		// adds nothing.
		if(null != elementKeys && elementKeys.length > 0) {
			for(K key:elementKeys) {
				addIndex(key, index);
			}
		}
	}
	
	
	/**
	 * @param elementKey
	 * @param element
	 */
	public void setValue(K elementKey,V element);
	
	
	public V remove(K elementKey);
	
	
	/**
	 * 
	 * <br>新增元素使用
	 * @param elementKey
	 * @param element
	 */
	public int addValue(K elementKey,V element);
	
	
	/**
	 * 
	 * <br>key不存在时，新增mappingFunction计算出的值
	 * @param key
	 * @param mappingFunction
	 * @return
	 */
	default int computeIfAbsent(K key,Function<? super K, ? extends V> mappingFunction){
		// mappingFunction runs only when the key has no index. An existing key returns its index
		// without computing a value.
		Integer index = getIndex(key);
		if(null == index) {
			index = addValue(key, mappingFunction.apply(key));
		}
		return index;
	}
	
	
	/**
	 * 
	 * <br>key存在情况下，直接覆盖值,[有效值]
	 * @param key
	 * @param mappingFunction
	 * @return Exist Value Index
	 */
	default Integer computeIfPresent(K key,Function<? super K, ? extends V> mappingFunction){		
		// An absent key returns null and skips mappingFunction. A present key has its value
		// overwritten, not merged.
		Integer index = getIndex(key);
		if(null != index) {
			this.setElementValue(index, mappingFunction.apply(key));
		}
		return index;
	}
	
	
	/**
	 * 
	 * <br>不存在情况下,新增value
	 * <br>存在则更新原value值，原value为null时直接使用新值
	 * @param key
	 * @param newValue
	 * @param remappingFunction
	 * @return Exist Value Index Or Not Exist Add New Value Index
	 */
	@SuppressWarnings("unlikely-arg-type")
	default Integer merge(K key,V newValue,BiFunction<? super V, ? super V, ? extends V> remappingFunction){
		Integer index = getIndex(key);
		if(null == index) {
			// For an absent key, newValue is added without calling remappingFunction.
			index = addValue(key, newValue);
		}else {
			V oldValue = getByIndex(index);
			// A null old value takes newValue directly, so remappingFunction never receives null
			// as its first argument.
			setElementValue(index, oldValue == null ? newValue: remappingFunction.apply(oldValue, newValue));
		}
		return index;
	}
}
