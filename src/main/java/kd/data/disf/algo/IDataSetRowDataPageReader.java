package kd.data.disf.algo;

import java.io.Serializable;
import java.util.List;

import kd.bos.algo.Row;

/**
 * 从DataSet的Row中，获得数据库读取的查询数据；
 * 此类型包含内存优化策略，严禁将Row数据缓存！不同数据源获取的Row，其类可能采用严格的内存优化策略！
 * 设计根据字段顺序、且数据字段从零开始索引
 *
 */
public interface IDataSetRowDataPageReader extends Serializable
{
	/**
	 * 重置为新的数据空间，返回重置前的pageValues
	 *
	 */
	public abstract List<Object[]> resetToNew();

	/**
	 * @return the outputColumnCnt
	 */
	public abstract int getColumnCnt();

	/**
	 * 每页的记录数量大小
	 */
	public abstract int getPageSize();

	/**
	 * 页内容是否为空
	 */
	public abstract boolean isEmpty();

	/**
	 * 从DataSet的Row中获取值，统一返回值类型
	 *
	 * @param dataRow
	 */
	public abstract int fetchFromDataRow(Row dataRow);

	/**
	 * 获得数据页
	 */
	public abstract List<Object[]> getPageValues();

	// 完成数据读取,返回最终数据;最后必须调用此方法一次，返回所有的数据
	public abstract List<Object[]> flush();

}
