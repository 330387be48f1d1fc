package kd.data.disf.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.data.disf.enums.DataUpdateResultTypeEnum;

/**
 * 
 *
 *  <br>Details : 
 *  	组成数组对象的基础接口，条件判断，设置，清理等
 *  	条件判断逻辑有一定相关性。
 *  	数组第一层元素的基础属性、操作属性
 *
 * @param <E> 元素类型
 */
public interface IMutableArrayBaseObject<E> {
		
	
	/**
	 * 
	 * <br> 清理存储空间
	 */
	public void clear();
	
	
	/**
	 * 
	 * <br> 清理空间和索引，ID
	 */
	public void clean();
	
	
	/**
	 * 
	 * <br> 数组长度/存储空间大小
	 * @return 当前对象存储的元素数量
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	public int size();
	
	
	/**
	 * 
	 * <br> 数组是否为空，无存储元素
	 * <br> 这应该是没有任何元素，是否是NULL值无法判断，只能get后进行判断
	 * @return 数组是否为空
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	public boolean isEmpty();
	
	
	@JSONField(serialize = false)
	@JsonIgnore
	public Class<E> getElementClassType();
	
	@JSONField(serialize = false)
	@JsonIgnore
	public E[] getElementArray();
	
	
	/**
	 * 
	 * <br>是否为非空，即有意义的值，因为索引空洞导致实际元素少于size
	 * @param index
	 * @return 非null,正常，无空洞
	 */
	public boolean isNotNull(int index);
	
	public boolean isValidIndex(int index);
	

	
	
	/**
	 * 
	 * <br> 设置元素值
	 * <br> 实现类保证,当前元素对应的id,elementKey,不会被更改，这样会导致数组id一致性的问题。
	 * 
	 * @param index
	 * @param element
	 */
	public E setElementValue(int index,E element);
	
	
	/**
	 * 
	 * <br> 为多维数据组装使用
	 * @see IMutableArray
	 * @param index
	 * @param depth
	 * @param element
	 */
	public void setElementValue(int index,int depth,Object element);
	
	
	/**
	 * 
	 * <br> 更新数据值，如果数组索引不存在则执行数组的默认增长，否则执行更新合并
	 * @param index 更新对象值在数组对象中的位置
	 * @param updateValue that the element want to be updated
	 * @param mergeStrategy Strategy Which Was Used To Update An Element,<br>NULL Means Use Updated Element Replace The Old Element
	 * @param forceUpdate 是否强制更新，跳过updateValue数据在新和旧不一致的情况
	 * @return
	 * 
	 */
	public E updateElementByIndex(int index,E updateValue,IDataMergeStrategy<E> mergeStrategy,boolean forceUpdate);
	
	/**
	 * 
	 * <br> 默认为非强制更新
	 * @see IMutableArrayBaseObject#updateElementByIndex(int, Object, IDataMergeStrategy, boolean)
	 * @param index
	 * @param updateValue
	 * @param mergeStrategy
	 * @return
	 */
	default E updateElementByIndex(int index,E updateValue,IDataMergeStrategy<E> mergeStrategy){
		return updateElementByIndex(index, updateValue, mergeStrategy, false);
	};
	
	
	/**
	 * 
	 * <br> 对象数组的范围合并，注意记录返回，DataUpdateResultTypeEnum.Done
	 * @param startOffset
	 * @param endOffset
	 * @param newValue
	 * @return
	 * @see IMutableArrayBaseObject#updateElementByIndex(int, Object, IDataMergeStrategy, boolean)
	 */
	public DataUpdateResultTypeEnum updateValues(int startOffset,int endOffset,E newValue,IDataMergeStrategy<E> mergeStrategy,boolean forceUpdate);
	
	
	/**
	 * 
	 * <br> 移除指定位置对象元素，影响范围：后续元素位置溯源，元素ID和elementKey的重置
	 * 
	 * @param index 元素位置
	 */
	public E removeByIndex(int index);
	
	/**
	 * 
	 * <br> 非空元素数量
	 * <br>因为索引的Hole(空洞)，会影响到数据内容查找，搜索索引后需要判断isNotNull(index)
	 * @return 非空的有效数据个数 
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	default int notNullCount(){
		// Counts only non-null slots. With index holes the result is smaller than size(); for
		// example, [a,null,c] gives 2.
		int cnt = 0;
		for(E e:getElementArray()) {
			if(e != null) {
				cnt += 1;
			};	
		}
		return cnt;
	}
	
	/**
	 * 
	 * <br> 从startIndex开始，按forward方向，寻找第一个非null元素位置startIndex(including)
	 * <br>如果找不到返回-1
	 * @param startIndex 开始查询的位置
	 * @return 第一个非null元素的位置，或者-1
	 */
	default int getNotNullValuePosition(boolean forward ,int startIndex){
		return getValuePosition(forward,true, startIndex);
	}
	
	/**
	 * 
	 * @see IMutableArrayBaseObject#getNotNullValuePosition(boolean, int)
	 * @param forward
	 * @return
	 */
	default int getNotNullValuePosition(boolean forward){
		// Forward scans start at 0 and backward scans start at the last index. For empty storage,
		// -1 is returned before that start is used.
		return getValuePosition(forward,true, forward ? 0 : (size() - 1));
	}
	
	default int getNullValuePosition(boolean forward ,int startIndex) {
		return getValuePosition(forward,false, startIndex);
	}
	
	/**
	 * 
	 * @see IMutableArrayBaseObject#getNullValuePosition(boolean, int)
	 * @param forward
	 * @return
	 */
	default int getNullValuePosition(boolean forward ) {
		// Same starting rule as getNotNullValuePosition(boolean), but searching for the first null
		// hole.
		return getValuePosition(forward,false, forward ? 0:(size() - 1));
	}
	
	
	/**
	 * 
	 * <br> 根据判断参数，获取特殊值位置
	 * @param forward 正方向查询
	 * @param checkNotNull 非null
	 * @param startIndex 开始查询的位置
	 * @return 找到的索引位置，否则-1
	 */
	default int getValuePosition(boolean forward,boolean checkNotNull,int startIndex){
		int result = -1;
		
		E [] elementArray = this.getElementArray();
		// Null or empty storage returns -1 before any index is read.
		if(null == elementArray || elementArray.length < 1) {
			return result;
		}
		
		if(checkNotNull) {
			if(forward) {
				// startIndex is used as given. Forward scans need startIndex >= 0, and backward
				// scans need startIndex < length. A forward start past the end returns -1.
				for(int i = startIndex;i <elementArray.length;i++) {
					if(elementArray[i] != null) {
						result = i;
						break;
					}
				}
			}else {
				for(int i = startIndex;i >= 0;i--) {
					if(elementArray[i] != null) {
						result = i;
						break;
					}
				}
			}
		}else {
			if(forward) {
				for(int i = startIndex;i <elementArray.length;i++) {
					if(elementArray[i] == null) {
						result = i;
						break;
					}
				}
			}else {
				for(int i = startIndex;i >= 0;i--) {
					if(elementArray[i] == null) {
						result = i;
						break;
					}
				}
			}
		}
		
		return result;
	}
	
	
	/**
	 * 
	 * <br> 下一个存储元素的位置，找不到null元素时是当前Size()
	 * <br>根据判断参数，获取特殊值位置
	 * <br>当存在元素空洞时，默认调用后面的方法得不到正确索引
	 * @param forward 正方向查询
	 * @param startIndex 开始查询的位置
	 * @return 下一个需要存储的位置,Index to be put
	 * 
	 */
	default int getNextStorageValuePosition(boolean forward ,int startIndex) {
		int result = getValuePosition(forward,false, startIndex);
		// No null hole means the next slot is at the end. Example: [a,null,c] gives 1, and [a,b]
		// gives 2.
		return result >= 0 ? result : size();
	}
	
	
	/**
	 * 
	 * @see IMutableArrayBaseObject#getNextStorageValuePosition(boolean, int)
	 * @param forward
	 * @return
	 */
	default int getNextStorageValuePosition(boolean forward) {
		// Same rule from the default start point. A backward scan finds the last hole first.
		int result = getValuePosition(forward,false, forward ?  0:(size() - 1));
		return result >= 0 ? result : size();
	}
	
	
}
