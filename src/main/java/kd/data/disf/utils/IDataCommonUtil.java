/*
 * Small static helpers that build HashMaps from one to three key-value pairs and move values
 * between single values, lists of arrays, lists and typed arrays. The conversions keep null
 * elements as null and keep the source order. convertCollectionToArrayEx also turns elements into
 * common wrapper, BigDecimal and date types through IDataValueUtil before storing them, while the
 * other conversions only cast.
 */
package kd.data.disf.utils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用集合、数组及Map构造辅助工具类
 */
public class IDataCommonUtil {

	public static <K, V> Map<K, V> singleValueMap(K key, V value){
		// Each builder returns a new mutable HashMap. In twoValueMap and tripleValueMap a repeated
		// key keeps only the last value, so ("a",1,"a",2) gives {a=2}.
		Map<K, V> resultMap = new HashMap<K, V>();
		resultMap.put(key, value);
		return resultMap;
	}

	public static <K, V> Map<K, V> twoValueMap(K key, V value, K key2, V value2){
		Map<K, V> resultMap = new HashMap<K, V>();
		resultMap.put(key, value);
		resultMap.put(key2, value2);

		return resultMap;
	}

	public static <K, V> Map<K, V> tripleValueMap(K key, V value, K key2, V value2, K key3, V value3){
		Map<K, V> resultMap = new HashMap<K, V>();
		resultMap.put(key, value);
		resultMap.put(key2, value2);
		resultMap.put(key3, value3);

		return resultMap;
	}

	/**
	 * Single Value To Single Element Array
	 * 
	 * @param value	单个值
	 * @return	仅含该值的数组，值为null时返回null
	 */
	public static <T> T[] singleValueToArray(Object value) {
		if(value == null)
			return null;

		// The array's component type is the runtime class of value, so 5 gives an Integer[] of
		// length one rather than an Object[].
		T[] result = (T[]) Array.newInstance(value.getClass(), 1);
		result[0] = (T)value;

		return result;
	}

	/**
	 * 多值列表转单值列表
	 * 
	 * @param <T>
	 * @param multipleValueList	多值列表数据
	 * @param valueIndex		需转换值索引位置
	 * @param defaultValueForNull	数组为null或长度不足时的填充默认值
	 * @return	单值列表
	 */
	public static <T> List<T> multipleValueListToSingleValueList(List<T[]> multipleValueList, int valueIndex, T defaultValueForNull){
		// Null or empty input, or a negative index, gives an empty list. Each row supplies its
		// element at valueIndex, and a null or too short row supplies the default: rows ["a","b"],
		// null and ["c"] with index 1 and default "x" give ["b","x","x"].
		if(multipleValueList == null || multipleValueList.isEmpty() || valueIndex < 0)
			return new ArrayList<T>(0);

		List<T> resultList = new ArrayList<T>(multipleValueList.size());
		for(T[] v : multipleValueList){
			resultList.add(v == null || v.length <= valueIndex ? defaultValueForNull : v[valueIndex]);
		}

		return resultList;
	}

	/**
	 * 多值列表转单值列表
	 * 
	 * @param <T>
	 * @param multipleValueList	多值列表数据
	 * @return	单值列表
	 */
	public static <T> List<T> multipleValueListToSingleValueList(List<T[]> multipleValueList){
		return multipleValueListToSingleValueList(multipleValueList, 0, null);
	}

	/**
	 * 多值列表转单值列表
	 * 
	 * @param <T>
	 * @param multipleValueList	多值列表数据
	 * @param defaultValueForNull	数组为null或长度不足时的填充默认值
	 * @return	单值列表
	 */
	public static <T> List<T> multipleValueListToSingleValueList(List<T[]> multipleValueList, T defaultValueForNull){
		return multipleValueListToSingleValueList(multipleValueList, 0, defaultValueForNull);
	}

	/**
	 * collection-->array&lt;T&gt;
	 * 
	 * @param sourceCollection	源数据集合
	 * @param targetClassType	目标类型标识
	 * @return	T[]
	 */
	public static <T> T[] convertCollectionToArray(List sourceCollection, Class<T> targetClassType){
		// Returns null, not an empty array, for null or empty input; each non-null element is cast
		// and throws ClassCastException if it is not an instance of targetClassType.
		if (sourceCollection == null || sourceCollection.isEmpty()) {
			return null;
		}

		T[] result = (T[])Array.newInstance(targetClassType, sourceCollection.size());
		int i=0;
		for (Object obj : sourceCollection) {
			if(obj == null){
				result[i++] = null;
				continue;
			}
			result[i++] = targetClassType.cast(obj);
		}

		return result;
	}

	/**
	 * collection-->array&lt;T&gt;
	 * 
	 * @param sourceCollection	源数据集合
	 * @param targetClassType	目标类型标识
	 * @return	T[]
	 */
	public static <T> T[] convertCollectionToArrayEx(Collection sourceCollection, Class<T> targetClassType){
		if (sourceCollection == null || sourceCollection.isEmpty()) {
			return null;
		}

		T[] result = (T[])Array.newInstance(targetClassType, sourceCollection.size());
		int i=0;
		// The switch compares the target class name, so only these boxed, BigDecimal and date
		// types are converted, and any other type falls through to the plain cast in the default
		// branch. Both java.util.Date and java.sql.Date targets go through the same getDate
		// conversion.
		switch(targetClassType.getName()){
		case "java.lang.Integer":
			for (Object obj : sourceCollection) {
				if(obj == null){
					result[i++] = null;
					continue;
				}
				result[i++] = (T)IDataValueUtil.getInteger(obj);
			}
			break;
		case "java.lang.Byte":
			for (Object obj : sourceCollection) {
				if(obj == null){
					result[i++] = null;
					continue;
				}
				result[i++] = (T)IDataValueUtil.getByte(obj);
			}
			break;
		case "java.lang.Short":
			for (Object obj : sourceCollection) {
				if(obj == null){
					result[i++] = null;
					continue;
				}
				result[i++] = (T)IDataValueUtil.getShort(obj);
			}
			break;
		case "java.lang.Long":
			for (Object obj : sourceCollection) {
				if(obj == null){
					result[i++] = null;
					continue;
				}
				result[i++] = (T)IDataValueUtil.getLong(obj);
			}
			break;
		case "java.lang.Float":
			for (Object obj : sourceCollection) {
				if(obj == null){
					result[i++] = null;
					continue;
				}
				result[i++] = (T)IDataValueUtil.getFloat(obj);
			}
			break;
		case "java.lang.Double":
			for (Object obj : sourceCollection) {
				if(obj == null){
					result[i++] = null;
					continue;
				}
				result[i++] = (T)IDataValueUtil.getDouble(obj);
			}
			break;
		case "java.lang.Boolean":
			for (Object obj : sourceCollection) {
				if(obj == null){
					result[i++] = null;
					continue;
				}
				result[i++] = (T)IDataValueUtil.getBoolean(obj);
			}
			break;
		case "java.math.BigDecimal":
			for (Object obj : sourceCollection) {
				if(obj == null){
					result[i++] = null;
					continue;
				}
				result[i++] = (T)IDataValueUtil.getBigDecimal(obj);
			}
			break;
		case "java.util.Date":
		case "java.sql.Date":
			for (Object obj : sourceCollection) {
				if(obj == null){
					result[i++] = null;
					continue;
				}
				result[i++] = (T)IDataValueUtil.getDate(obj);
			}
			break;
		default:
			for (Object obj : sourceCollection) {
				if(obj == null){
					result[i++] = null;
					continue;
				}
				result[i++] = targetClassType.cast(obj);
			}
		}

		return result;
	}

	/**
	 * 数组类型信息转换
	 * 
	 * @param sourceArray	源数据数组
	 * @param targetClassType	目标类型标识
	 * @return	T[]
	 */
	public static <T> T[] convertArrayElementType(Object[] sourceArray, Class<T> targetClassType){
		// Unlike convertCollectionToArray, null or empty input gives an empty array of the target
		// type. Otherwise the source is wrapped as a list view without copying, and each element
		// is cast.
		if (sourceArray == null || sourceArray.length <= 0) {
			return (T[])Array.newInstance(targetClassType, 0);
		}

		return convertCollectionToArray(Arrays.asList(sourceArray), targetClassType);
	}
}
