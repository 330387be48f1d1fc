/*
 * Converts a column value, selected by a category code, into a result; defaultConvert delegates
 * with category 0.
 */
package kd.data.disf.algo;

import java.io.Serializable;

/**
 * 字段的数据值转换类
 *
 */
public interface IColumnValueConverter<T, R> extends Serializable
{
	public abstract R convert(int categoryCode, T srcValue, Object... controlParam);

	public default R defaultConvert(T srcValue, Object... controlParam)
	{
		return this.convert(0, srcValue, controlParam);
	}

	// 转换类别编码的对应转换列的个数
	public abstract int getCategoryCnt(int categoryCode);
}
