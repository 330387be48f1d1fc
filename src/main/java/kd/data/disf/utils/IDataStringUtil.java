/*
 * Static string and array helpers: stack trace to text, iterator to typed or Object array,
 * delimiter joining, splitting through kd.bos StringUtils, SQL placeholder lists, numbered
 * sequences with skips, and full-width indentation. Every collection and array join overload
 * funnels into the four-argument iteratorToString, which owns null substitution and delimiter
 * placement.
 */
package kd.data.disf.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kd.bos.util.StringUtils;
import kd.data.disf.iterators.impl.ArrayIterator;

public class IDataStringUtil {
	
	/**
	 * Used by the overloads that take no delimiter.
	 */
	public static final String Default_Delimiter = ",";		
	
	/**
	 * 获取异常的堆栈信息
	 * 
	 * @param throwable
	 * @return
	 */
	public static String printStackTraceToString(Throwable throwable) {
		if (throwable == null)
			return "";
		StringWriter sw = new StringWriter();
		// Autoflush is on, so the trace reaches the StringWriter before it is read.
		throwable.printStackTrace(new PrintWriter(sw, true));
		return sw.getBuffer().toString();
	}

	/**
	 * 迭代器转换成数组对象
	 * 
	 * @param <T>
	 * @param sourceIterator
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] iteratorToArray(final Iterator<T> sourceIterator, boolean skipNull) {

		// Returns null for a null or empty iterator, and also when no non-null element exists. The
		// array type comes from the first non-null element, so every element must be an instance
		// of that class; Integer then String throws ArrayStoreException in toArray.
		if (sourceIterator == null || !sourceIterator.hasNext()) {
			return null;
		}

		List<T> resultList = new ArrayList<T>();
		Class<T> clazzBuf = null;
		T buf;
		while (sourceIterator.hasNext()) {
			// When skipNull is false, nulls stay in the list but never set the element type.
			if ((buf = sourceIterator.next()) == null && skipNull) {
				continue;
			}
			resultList.add(buf);
			if (clazzBuf == null && buf != null) {
				clazzBuf = (Class<T>) buf.getClass();
			}
		}

		if (clazzBuf == null) {
			return null;
		} else
			return resultList.toArray(((T[]) Array.newInstance(clazzBuf, 0)));
	}

	/**
	 * 迭代器转换成数组对象
	 * 
	 * @param sourceIterator
	 * @return
	 */
	public static Object[] iteratorToObjecctArray(final Iterator<?> sourceIterator, boolean skipNull) {

		// Returns an empty array, not null, unlike iteratorToArray.
		if (sourceIterator == null || !sourceIterator.hasNext()) {
			return new Object[] {};
		}

		List<Object> resultList = new ArrayList<Object>();

		Object buf;
		while (sourceIterator.hasNext()) {
			if ((buf = sourceIterator.next()) == null && skipNull) {
				continue;
			}
			resultList.add(buf);
		}

		return resultList.toArray();
	}

	/**
	 * 对象迭代器任意对象类型以分隔符为间隔串联成一个字符串
	 * 
	 * @param sourceIterator
	 * @param delimiter       非空分隔符，分隔对象间的序列化字符串
	 * @param defaultValue    对象为null时直接以该值填充
	 * @param skipNullValue   是否抛弃null值，如果是true代表抛弃null值，同时注意参数defaultValue=delimiter，如果
	 *                        不是则在输出分隔符时需要进行判断前一个对象是否分隔符,策略是如果前一个对象是delimiter则不添加delimiter
	 * @return
	 */
	public static String iteratorToString(final Iterator<?> sourceIterator, final String delimiter,
			final String defaultValue, boolean skipNullValue) {

		// A null iterator returns defaultValue, but an empty one returns "".
		if (sourceIterator == null) {
			return defaultValue;
		}

		StringBuilder builder = new StringBuilder();
		Object val;

		// A null delimiter throws NullPointerException.
		boolean defaultSameAsDelimiter = delimiter.equals(defaultValue);
		boolean lastValueIsDelimiter = false;
		while (sourceIterator.hasNext()) {
			if ((val = sourceIterator.next()) != null) {
				// With delimiter ",", default "," and nulls kept, a, null, b gives "a," then
				// "a,b", because the substituted delimiter counts as the separator. With default
				// "-" it gives "a,-,b".
				if (builder.length() > 0 && !lastValueIsDelimiter)
					builder.append(delimiter);
				builder.append(val);
				lastValueIsDelimiter = false;
			} else if (!skipNullValue) {
				if (builder.length() > 0 && !defaultSameAsDelimiter)
					builder.append(delimiter);
				builder.append(defaultValue);
				lastValueIsDelimiter = defaultSameAsDelimiter;
			}
		}
		return builder.toString();
	}

	/**
	 * Nulls are dropped, and a null iterator returns null.
	 */
	public static String iteratorToString(final Iterator<?> sourceIterator, final String delimiter) {
		return iteratorToString(sourceIterator, delimiter, null, true);
	}
	
	public static String iteratorToString(final Iterator<?> sourceIterator) {
		return iteratorToString(sourceIterator, Default_Delimiter, null, true);
	}

	/**
	 * 对象集合类型以分隔符为间隔串联成一个字符串
	 * 
	 * @param source
	 * @param delimiter       非空分隔符，分隔对象间的序列化字符串
	 * @param defaultValue    对象为null时直接以该值填充
	 * @param skipNullValue   是否抛弃null值，如果是true代表抛弃null值，同时注意参数defaultValue=delimiter，如果
	 *                        不是则在输出分隔符时需要进行判断前一个对象是否分隔符,策略是如果前一个对象是delimiter则不添加delimiter
	 * @return
	 */
	public static String collectionToString(final Collection source, final String delimiter, final String defaultValue,
			boolean skipNullValue) {

		return source == null ? defaultValue
				: iteratorToString(source.iterator(),delimiter, defaultValue, skipNullValue);
	}
	
	/**
	 * 对象集合类型以分隔符为间隔串联成一个字符串
	 * 
	 * @param source
	 * @param delimiter       非空分隔符，分隔对象间的序列化字符串
	 * @param defaultValue    对象为null时直接以该值填充
	 * @return
	 */
	public static String collectionToString(final Collection source, final String delimiter, final String defaultValue) {

		return source == null ? defaultValue : iteratorToString(source.iterator(), delimiter, defaultValue, true);
	}
	
	public static String collectionToString(final Collection source, final String delimiter) {

		return source == null ? null : iteratorToString(source.iterator(), delimiter, null, true);
	}
	
	public static String collectionToString(final Collection source) {

		return source == null ? null : iteratorToString(source.iterator(), Default_Delimiter, null, true);
	}
	
	public static String arrayToString(final Object[] srcArray, final String delimiter, final String defaultValue,
			boolean skipNullValue) {

		// An empty array returns defaultValue, whereas an empty collection yields "" through
		// iteratorToString.
		return srcArray == null || srcArray.length < 1 ? defaultValue
				: iteratorToString(Arrays.asList(srcArray).iterator(), delimiter, defaultValue, skipNullValue);
	}

	public static String arrayToString(final Object[] srcArray, final String delimiter) {
		return srcArray == null || srcArray.length < 1 ? null
				: iteratorToString(Arrays.asList(srcArray).iterator(), delimiter, null, true);
	}

	

	public static List<String> stringToList(final String source) {
		return stringToList(source, true, Default_Delimiter);
	}

	/**
	 * 字符串参数按指定分割符分割成字符串数组
	 * 
	 * @param source
	 * @param skipEmpty 是否跳过空值
	 * @param delimiter  分割符
	 * @return
	 */
	public static String[] stringToArray(final String source, final boolean skipEmpty, final String delimiter) {
		// Each character of delimiter is passed as a separate separator char.
		return StringUtils.split(source, skipEmpty, delimiter.toCharArray());
	}

	/**
	 * 字符串参数按指定分割符分割成字符串列表对象
	 * 
	 * @param source
	 * @param skipEmpty 是否跳过空值
	 * @param delimiter  分割符
	 * @return
	 */
	public static List<String> stringToList(final String source, final boolean skipEmpty, final String delimiter) {
		// Arrays.asList returns a fixed-size list, so add and remove throw
		// UnsupportedOperationException.
		return Arrays.asList(StringUtils.split(source, skipEmpty, delimiter.toCharArray()));
	}

	/**
	 * 根据占位参数个数构建SQL查询的占位符效果类似?,?,?,?,?即5个占位参数占位
	 * 
	 * @param cnt
	 * @return
	 */
	public static String buildSQLParamHolders(int cnt) {
		// Zero or negative counts give "", and 3 gives "?,?,?".
		if (cnt <= 0)
			return "";

		StringBuilder result = new StringBuilder();
		boolean first = true;
		for (int i = 0; i < cnt; i++) {
			if (first) {
				first = false;
			} else {
				result.append(',');
			}
			result.append('?');
		}

		return result.toString();
	}

	/**
	 * 构建从开始序号起长度个数的序号数组，其中跳过传入的序号值
	 * 
	 * @param start         起始序号
	 * @param length        构建的序号个数，可能包含跳过序号个数情况
	 * @param skipSeqNos    跳过的序号
	 * @return 顺序排列的序号数组
	 */
	public static String[] buildSequenceArray(final int start, final int length, final Integer... skipSeqNos) {

		// length counts positions scanned, not results: start 1, length 5, skip 3 gives
		// ["1","2","4","5"].
		String[] result = new String[length];

		if (skipSeqNos == null || skipSeqNos.length <= 0) {
			// 如果参数为null或者空
			for (int i = 0, pos = start; i < length; i++, pos++) {
				result[i] = Integer.toString(pos);
			}
		} else {
			// Sorts the caller's varargs array in place.
			Arrays.sort(skipSeqNos);
			ArrayIterator<Integer> skipSeqNoIterator = new ArrayIterator<>(skipSeqNos);
			Integer currentSkipValue = skipSeqNoIterator.next();
			for (int i = 0, pos = start; i < length; i++, pos++) {
				// 越过小于当前序号（起始序号之前或重复）的跳过序号
				while (currentSkipValue != null && currentSkipValue < pos) {
					currentSkipValue = skipSeqNoIterator.hasNext() ? skipSeqNoIterator.next() : null;
				}
				// A matched position leaves result[i] null, and that slot is removed below.
				if (currentSkipValue != null && pos == currentSkipValue) {
					if (skipSeqNoIterator.hasNext()) {
						currentSkipValue = skipSeqNoIterator.next();
					} else {
						currentSkipValue = null;
					}
				} else {
					result[i] = Integer.toString(pos);
				}
			}
			List<String> bufList = new ArrayList<String>();
			// Compacts out the null slots left by skipped positions.
			for (String r : result) {
				if (StringUtils.isNotEmpty(r))
					bufList.add(r);
			}
			result = bufList.toArray(new String[0]);
		}

		return result;
	}
	
	/**
	 * Each level appends two full-width space characters; zero or negative levels return "".
	 */
	public static String getFullSpace(int level) {
		StringBuilder spaceBuilder = new StringBuilder();
		for (int i = 0; i < level; i++) {
			spaceBuilder.append("　　");
		}
		return spaceBuilder.toString();
	}

}
