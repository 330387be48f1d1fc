package kd.data.disf.model;

import java.util.Map;

/**
 * 	
 *
 *  <br>Details : 
 *  		Represent 2+ Dimenstion Data Values,Do Not Use 1 Dimension 
 *  		Any Relation Model Value,Like Authority Mapping,Relation Propety Can Use This Class
 *
 *	
 *   -----------------------------------------------------------
 *   						Dimension Define ( Fixed,By Order )
 *    		-----------------------------------------------
 *     		|	Dimension 1		|		Dimension2		|
 *   	-----------------------------------------------------------
 *     		|	Dimension_Key1	|	Dimension_Key2_1	|		
 *   D		|	Dimension_Key_2	|	Dimension_Key2_2	|	
 *   a		|		.... 		|			....		|		
 *   t		|						|						|	
 *   a  	|	Dimension_Key_N	|Dimension_Key_2_M	|	
 *   -----------------------------------------------------------
 *   
 *   	Attention,Dimension Key Should Be Unique In Same Dimension( in same column )
 *
 * @param <D>  Generic Of Dimension,ANY Data Type
 * @param <M>  Generic Of Member,Value Type Of Each Dimension Member
 */
public interface IDimensionKeys<D,M> extends Iterable<Map.Entry<D, M>> {
	
	
	/**
	 * 
	 *  Multi-Dimension Model Data Process Like Merge,Query,Updating,Are Usual Dependent By Orders of 
	 *  Values In Dimension Key Values.<br>
	 *  Fixed Dimension Key ( order ) Represent Full Isolated Result In Data Memory or Storage,<br>
	 *  Help To Identify Or Filter Certain Specific Dimension Data
	 * <br>
	 * 部分场景下，可能需要支持维度键值不固定的场景(类似MDX表达式)<br>
	 * 如行维度3个，列维度2个，但是搜索行维度只有2个，列维度3个。根据实现不同会有2种策略<br>
	 * 对应2种不同的实现场景：<br>
	 * 1.维度顺序不变，扩展维度成员或行/列维度的情况。如合计或小计行/列的应用场景  (<p>顺序模糊扩展<p>) <br>
	 * 2.Scatter Data，维度定义顺序不定，只要维度成员对应即可(KeyValue形式作为，倒排索引的表<p>Value1+Value2+Value3</p><p>Value1+Value3+Value2</p>视为一样) <br>
	 *						维度KeyValue为Entry Ordered Set ，底层 <p>Map<Entry,DataValue></p>
	 *  
	 *  Don't Defined a Fixed Index Of Each Dimension , Because Of One Model Might Contains More
	 *  		Than One Dimensions, The Index Must Be Relation To Current Dimension Model，Not Entire Model 
	 * 
	 * @return specific dimensions index ( order )
	 */
	default int[] getFixedDimensionKeys() {
		// Null means no fixed dimension order is declared. Callers must check for null before
		// using the result as indexes into getDimensionKeyByIndex.
		return null;
	}
	
	
	/**
	 * 
	 * 获取指定维度下维度成员(KEY)对象 <br>
	 * @param dimensionKey 维度键
	 * @return 维度成员(KEY)对象
	 */
	public M getDimensionKey(D dimensionKey);
	
	
	/**
	 * 
	 * 根据维度顺序获取维度成员,和getFixedDimensionKeys()结合起来使用
	 * @param dimensionIndex 维度顺序
	 * @return 指定维度顺序的维度成员
	 */
	public M getDimensionKeyByIndex(int dimensionIndex);
	
	/**
	 * 
	 * 获取维度键在Key列表中的顺序，Index
	 * @param dimensionKey 维度键
	 * @return 结果对应维度的Index,取决于实现类中维度的结构,<p>-1 代表未找到对应的维度成员
	 */
	public int getDimensionIndex(D dimensionKey);
	
	public boolean isEmpty();
	
	/**
	 * Counts dimension entries. Valid positions for getDimensionKeyByIndex come from
	 * getFixedDimensionKeys or getDimensionIndex, which returns -1 for an unknown dimension.
	 */
	public int size();
	
	
	/**
	 * 
	 * @return Copied Dimension Keys Object
	 */
	public IDimensionKeys<D,M> copy();
}
