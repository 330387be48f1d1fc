package kd.data.disf.model;

/**
 * 	
 *
 *  <br>Functional Interface 
 *  	<P>Data Value Merge Strategy，<br>Merge Paramter Will Be Two Different Levels ( Attention, Please )</p>
 * 		Like IDataArrayRow,IDataArrayPillar
 *
 * @param <E>
 */
public interface IDataMergeStrategy<E> {
	
	/**
	 * 
	 * @param index  Index of Element In Array 
	 * @param dimensionValues Dimension Value Object
	 * @param oldValue Value In Array
	 * @param updateValue Value Which Plan To Update
	 * @return Final Merg Value ( New Updated Value apply To Array )
	 */
	E mergeValue(int index,IDimensionKeys dimensionValues,E oldValue,E updateValue);
	
	
	/**
	 * 
	 * @see IDataMergeStrategy#mergeValue(int, IDimensionKeys, Object, Object)
	 * @param oldValue
	 * @param updateValue
	 * @return  Final Merg Value ( New Updated Value apply To Array )
	 */
	default E mergeValue(E oldValue,E updateValue) {
		// Passes index 0 and null dimensions. Strategies used through this overload must not
		// depend on either argument.
		return mergeValue(0,null, oldValue, updateValue);
	}
}
