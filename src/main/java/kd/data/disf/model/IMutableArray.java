package kd.data.disf.model;

import java.lang.reflect.Array;
import java.util.Collection;

/**
 * 	
 *
 *  <br>Details : 
 *      <p>使用大型对象类型（尤其是多层级聚合类型结构）来描述二维数组时，有大量的无用但占用空间的存储。</p>
 *      <p>Row Value Type The Same As Storage Pillar ,Mutlti-Pillar Storage Model Value</p>
 *          	<p><strong>Pillar 3,Pillar 2,Pillar 1</strong></p>
 *          	<p>Pillar 1 Class Type:Long  </p>
 *          	<p>Pillar 2 Class Type:String</p>
 *          	<p>Pillar 3 Class Type:Int   </p>
 *   
 *  		<p>Pillar情况下</p>
 *      	<p>|1890889792845|ABCDCDEFG|2|</p>
 *          <p>|1890889792846|ABCDCDEFG|5|</p>
 *          <p>精简模型的结果如下:</p>
 *          <p>|	1890889792845</p>
 *          <p>|	1890889792846</p>
 *          <p>|	ABCDCDEFG		 </p>
 *          <p>|	ABCDCDEFG		 </p>
 *          <p>|	2</p>
 *          <p>|	5</p>
 *        
 *        可处理的问题：
 *       	1.元素为单值对象，元素其类型单一
 *       	2.elementKey()特例化表示，表示根据Index排序，即不需要和排序Index一致
 *      
 *  <p> 内存中二维数组的解决方案行、列/维度对于内存数据的操作至关重要</p>
 *  <p> 针对大量同一维度数据引用、存储，修改频繁的情况，扩展性和原子性要求高的情况</p>
 *  <p>	用数组存储不考虑状态的对象 <p>
 *
 * 
 * @param <E> 元素类型
 */
public interface IMutableArray<E> extends IMutableArrayBaseObject<E>,Iterable<E> {
		
	public E getByIndex(int index);
	
	public E [] getByIndex(int fromIndex,int offsetIndex);
	
	
	/**
	 * 
	 * <br> 将元素添加到对象中
	 * <br> E的ID必须和当前elementKey保证唯一，且后续执行添加不会影响到之前元素的Index
	 * <br> 因为可能会触发所有元素的重置
	 * @param element 对象
	 * @return 队尾添加对象的唯一id，也是对象在数组中的索引和位置
	 */
	public int add(E element);
	
	public int[] batchAdd(E[] values);
	
	
	@SuppressWarnings("unchecked")
	default int[] batchAdd(Collection<E> vals){
		// Converts through a zero-length array of the element class, so toArray returns a
		// correctly typed E[] rather than Object[].
		return batchAdd((E[])vals.toArray((E[])Array.newInstance(getElementClassType(), 0)));
	}
	
	
	/**
	 * 
	 * <br> 合并source到当前数组，超出当前长度的部分直接追加，其余按合并策略逐个更新
	 * @param source
	 * @param mergeStrategy
	 */
	default void merge(IMutableArray<E> source,IDataMergeStrategy<E> mergeStrategy) {
		
		// A null source or a null strategy makes the merge a no-op.
		if(null == source || null == mergeStrategy) {
			return;
		}
		
		int mergeSize = 0;
		if(this.size() >= source.size()) {
			mergeSize = source.size();
		}else {
			mergeSize = this.size();
			// mergeSize is fixed before appending, so only the originally shared positions are
			// merged. Example: with this size 3 and source size 5, source positions 3 and 4 are
			// appended (count 5-3=2), then positions 0..2 are merged.
			this.batchAdd(source.getByIndex(mergeSize,source.size() - mergeSize));
		}
		
		for(int i = 0; i < mergeSize;i++) {
			// Uses the non-forced update, so the strategy decides each merged value.
			this.updateElementByIndex(i, source.getByIndex(i), mergeStrategy);
		}
	}
}
