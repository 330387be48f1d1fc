/*
 * Converts loosely typed values into typed Java values for the platform's dynamic objects and for
 * fastjson data. Dynamic-object helpers read properties through the entity metadata without firing
 * events, and build model objects from single references or from entry collections, reloading from
 * cache when fields are missing. JSON helpers take raw arrays, strings or objects holding a "v"
 * array, and build arrays, maps or model instances through JSONArray or String constructors.
 * Scalar getters read one slot of an Object[] row and coerce it. Type sniffing guesses a Java
 * class for free text, using a shared, strict set of date patterns.
 */
package kd.data.disf.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.ObjectConverter;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.data.disf.enums.DataValueTypeEnum;
import kd.data.disf.enums.IByteCodeEnum;
import kd.data.disf.model.IBasePropObject;
import kd.data.disf.model.IJSONArrayToMultableArray;
import kd.data.disf.model.impl.BasePropModel;
import kd.data.disf.model.impl.IDataAnyValue;
import kd.data.disf.model.impl.IDataBaseModel;
import kd.data.disf.model.impl.IntSizeBitSet;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.lang.IllegalClassException;

/**
 * 数据值处理工具类
 */
public class IDataValueUtil {

	/**
	 * 将整数列表转成整数组
	 * @param srcList  整数列表
	 * @param defaultValue 缺省值，当列表元素为null时返回的数值
	 * @return
	 */
	public static int[] convertIntListToArray(Collection<Integer>  srcList, int defaultValue) {
		// A null or empty source yields a zero-length array, never null; for example [1, null, 3]
		// with default -1 gives {1, -1, 3}.
		if (srcList == null || srcList.isEmpty()) return new int[0];
		int[] result = new int[srcList.size()];
		int i=0;
		for (Integer v: srcList) {
			result[i++] = v != null? v.intValue(): defaultValue;
		}
		return result;
	}
	
	/**
	 * 将长整数列表转成长整数组
	 * @param srcList  整数列表
	 * @param defaultValue 缺省值，当列表元素为null时返回的数值
	 * @return
	 */
	public static long[] convertLongListToArray(Collection<Long>  srcList, long defaultValue) {
		// Same contract as the int variant: zero-length array for null or empty input, and each
		// null element replaced by defaultValue.
		if (srcList == null || srcList.isEmpty()) return new long[0];
		long[] result = new long[srcList.size()];
		int i=0;
		for (Long v: srcList) {
			result[i++] = v != null? v.longValue(): defaultValue;
		}
		return result;
	}
	
	/**
	 * 获取字段属性
	 * @param sourceDyn
	 * @param propertyName
	 * @return
	 */
	public static IDataEntityProperty getDataEntityProperty(DynamicObject sourceDyn, String propertyName) {
		// Looks the name up in the object's type metadata, so the result is null when the type has
		// no such property, not when the value is null.
		return sourceDyn.getDataEntityType().getProperties().get(propertyName);
	}
	
	/**
	 * 获取属性值(不触发事件)
	 * @param sourceDyn
	 * @param propertyName
	 * @return
	 */
	public static <T> T getDynPropValue(DynamicObject sourceDyn, String propertyName, Class<T> clazzType) {
		IDataEntityProperty prop = getDataEntityProperty(sourceDyn, propertyName);
		// A missing property yields null rather than an exception, so callers can probe optional
		// fields.
		if (prop == null) return null;
		// getValueFast reads without triggering property events; ObjectConverter then coerces the
		// raw value to the requested class.
		return ObjectConverter.convert(prop.getValueFast(sourceDyn), clazzType, false);
	}
	
	/**
	 * 获取属性值(不触发事件)
	 * @param sourceDyn
	 * @param propertyName
	 * @return
	 */
	public static Object getDynPropValue(DynamicObject sourceDyn, String propertyName) {
		IDataEntityProperty prop = getDataEntityProperty(sourceDyn, propertyName);
		return prop == null? null: prop.getValueFast(sourceDyn);
	}
	
	/**
	 * 从动态对象中解析基础属性对象
	 * @param sourceDynamicObject
	 * @param propertyName
	 * @return
	 */
	public static BasePropModel getBasePropModel(DynamicObject sourceDynamicObject, String propertyName) {
		// The property must hold a referenced DynamicObject; if it is absent or empty the method
		// returns null rather than an empty model.
		if (sourceDynamicObject == null) return null;
		DynamicObject dynBuf = getDynPropValue(sourceDynamicObject, propertyName, DynamicObject.class);
		if (dynBuf != null) {
			// Requires a public no-argument constructor; creation failures surface as KDException.
			BasePropModel basePropModel = getClassNewInstance(BasePropModel.class);
			// Uses the two-argument load with true, unlike getBasePropObject, which calls the
			// one-argument overload.
			basePropModel.loadFromDynamicObject(dynBuf, true);
			return basePropModel;
		}
		return null;
	}
	
	/**
	 * 从动态对象中解析基础属性对象
	 * @param sourceDynamicObject
	 * @param propertyName
	 * @return
	 */
	public static <T extends IDataBaseModel> T getBasePropObject(DynamicObject sourceDynamicObject, String propertyName, Class<T> targetClass) {
		if (sourceDynamicObject == null) return null;
		DynamicObject dynBuf = getDynPropValue(sourceDynamicObject, propertyName, DynamicObject.class);
		if (dynBuf != null) {
			try {
				// Builds the target through IDataBeanUtil's no-argument constructor lookup, and
				// wraps any failure, including one thrown by loadFromDynamicObject, in a
				// KDException carrying the original message.
				T t = IDataBeanUtil.getConstructor(targetClass).newInstance();
				t.loadFromDynamicObject(dynBuf);
				return t;
			} catch (Exception ex) {
				throw new KDException(ex, new ErrorCode(null, ex.getMessage()));
			}
		}
		return null;
	}
	
	/**
	 * 构造目标对象实例
	 * @param targetClass
	 * @return
	 */
	public static final <T> T getClassNewInstance(Class<T> targetClass) {
		try {
			// Any reflective failure, such as an abstract class or a missing no-argument
			// constructor, is rethrown as KDException with the cause attached.
			return targetClass.newInstance();
		} catch (Exception e) {
			throw new KDException(e, new ErrorCode(null, e.getMessage()));
		}
	}
	
	/**
	 * 从动态对象中集合属性对象
	 * @param sourceDynamicObject
	 * @param entityName
	 * @return
	 */
	public static <T extends IDataBaseModel> List<T> getEntityObjectList(DynamicObject sourceDynamicObject,
			String entityName, Class<T> targetClass) {
		// The list is created first so that every early exit returns an empty, mutable list
		// instead of null.
		List<T> resultList = new ArrayList<T>();
		if (sourceDynamicObject == null) return resultList;
		DynamicObjectCollection dynCollection = getDynPropValue(sourceDynamicObject, entityName, DynamicObjectCollection.class);
		// The entry collection may be absent when the object was loaded with a partial field set,
		// so the full object is fetched from cache by its primary key and type and read again.
		if (dynCollection == null) {
			// 获取数据全对象重新加载
			sourceDynamicObject = BusinessDataServiceHelper.loadSingleFromCache(
					sourceDynamicObject.getPkValue(),sourceDynamicObject.getDynamicObjectType());
			if (sourceDynamicObject != null) {
				dynCollection = getDynPropValue(sourceDynamicObject, 
						entityName, DynamicObjectCollection.class);
			}
		}
		if (dynCollection == null) return resultList;
		//判断子实体是否缺少必填字段，如有缺少，则按ID重新加载
		final DynamicObjectType subEntryObjType = dynCollection.getDynamicObjectType();
		// A throwaway instance is created only to ask which child fields the model needs; null
		// means no check is made.
		String[] names = getClassNewInstance(targetClass).getRequiredChildEntryNames();
		boolean needToReload = false;
		if (names != null) {
			DataEntityPropertyCollection propCol = subEntryObjType.getProperties();
			for (String entryName: names) {
				// One missing required field is enough to switch the whole collection to the
				// reload path.
				if (propCol.get(entryName) == null) {
					needToReload = true;
					break;
				}
			}
		}
		// Reload path: each row is fetched again by primary key from the entity named by the
		// model, keeping the order of the original collection. Rows the cache does not return are
		// skipped, so the result can be shorter than the collection.
		if (needToReload) {
			T objBuf = getClassNewInstance(targetClass);
			List<Object> idList = new ArrayList<Object>(dynCollection.size());
			for (DynamicObject dyn: dynCollection) {
				idList.add(dyn.getPkValue());
			}
			Map<Object, DynamicObject> subEntryMaps = BusinessDataServiceHelper.loadFromCache(
					idList.toArray(), objBuf.getEntityTypeName());
			if (!subEntryMaps.isEmpty()) {
				for (Object pkKey: idList) {
					DynamicObject dynBuf = null;
					if ((dynBuf = subEntryMaps.get(pkKey)) != null) {
						objBuf = getClassNewInstance(targetClass);
						objBuf.loadFromDynamicObject(dynBuf, false);
						resultList.add(objBuf);
					}
					
				}
			}
		} else {
			// Fast path: every row already carries the required fields and maps directly into a
			// new model instance.
			for (DynamicObject dynBuf: dynCollection) {
				T objBuf = getClassNewInstance(targetClass);
				objBuf.loadFromDynamicObject(dynBuf, false);
				resultList.add(objBuf);
			}
		}
		return resultList;
	}
	
	/**
	 * 从动态对象中集合属性对象
	 * @param sourceDynamicObject
	 * @param entityName
	 * @return
	 */
	public static <T extends IDataBaseModel> T[] getEntityObjectArray(DynamicObject sourceDynamicObject, 
			String entityName, Class<T> targetClass) {
		List<T> resultList = getEntityObjectList(sourceDynamicObject, entityName, targetClass);
		// Array.newInstance gives a typed zero-length array, so toArray returns a real T[] rather
		// than an Object[] that would fail a cast at the caller.
		return resultList.toArray((T[])Array.newInstance(targetClass, 0));
	}
	
	/**
	 * 获取实体属性的数据类型
	 * @return
	 */
	public static <T> Class getEntityPropValueDataType(IDataEntityProperty entityProp) {
		return entityProp.getPropertyType();
	}
	
	/**
	 * 直接对实体对象进行属性赋值
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static void setEntityPropValue(IDataEntityProperty entityProp, DynamicObject dataEntity, Object newValue) {
		// Only Date and Boolean properties are coerced before writing; any other value is stored
		// as given, so its type must already match the property.
		Class dataTypeClass = entityProp.getPropertyType();
		if (Date.class.isAssignableFrom(dataTypeClass)) {
			newValue = getDate(newValue);
		} else if (Boolean.class.isAssignableFrom(dataTypeClass) || boolean.class.isAssignableFrom(dataTypeClass)) {
			// Any value not in getBoolean's true list, including null, is stored as false.
			newValue = getBoolean(newValue);
		}
		entityProp.setValueFast(dataEntity, newValue);
	}
	
	/**
	 * 倾销日期数据的值
	 * @param srcDate 源日期数据
	 * @return
	 */
	public static Long dumpDateValue(Date srcDate) {
		// Epoch milliseconds, or null for a null date.
		return srcDate != null? Long.valueOf(srcDate.getTime()): null;
	}
	
	/**
	 * 获取字节码枚举的字节数值
	 * @param val
	 * @return
	 */
	public static Byte getByteCodeEnumCode(IByteCodeEnum<?> val) {
		return val == null? null: Byte.valueOf(val.getCode());
	}
	
	/**
	 * 获取字节码枚举代码的字符串
	 * @param val
	 * @return
	 */
	public static String getByteCodeEnumCodeString(IByteCodeEnum<?> val) {
		return val == null? null: val.getCodeString();
	}
	
	/**
	 * 将源对象转换成JSONObject类型目标对象
	 * @param source 源对象
	 * @return 目标对象
	 */
	public static JSONObject toJSONObject(Object source) {
		// Only an existing JSONObject is accepted; strings are not parsed here, unlike
		// toJSONArray.
		if (source == null) return null;
		if (source instanceof JSONObject) {
			return (JSONObject) source;
		}
		throw new IllegalClassException(String.format("Expect JSONObject, but accutal=%s", source.getClass().getName()));
	}
	
	/**
	 * 将源对象转换成JSONArray类型目标对象
	 * @param source 源对象
	 * @return 目标对象
	 */
	public static JSONArray toJSONArray(Object source) {
		if (source == null) return null;
		// A string is parsed only if IDataJsonUtil accepts it as JSON, and the parsed result is
		// fed back through this method, so a string holding an object yields that object's "v"
		// array. A string that is not JSON falls through to the exception.
		if (source instanceof String) {
			String jsonStr = source.toString();
			if (IDataJsonUtil.isJSonFormat(jsonStr)) {
				return toJSONArray(IDataJsonUtil.parseObject(jsonStr));
			}
		} else if (source instanceof JSONArray) {
			return (JSONArray) source;
		} else if (source instanceof JSONObject) {
			// An object is treated as a wrapper whose payload sits under key "v"; the result is
			// null when that key is absent.
			return ((JSONObject) source).getJSONArray("v");
		}
		throw new IllegalClassException(String.format("Expect JSONObject or JSONArray, but accutal[Class=%s]=%s", 
				source.getClass().getName(), source));
	}
	
	/**
	 * 将源对象转换成目标类型的基础属性对象
	 * @param source 源对象
	 * @return 目标对象
	 */
	public static <T> T toBasePropObject(Object source, Class<T> targetClassType) {
		if (source == null) return null;
		// A value already of the target type is returned unchanged, before any JSON handling.
		if (targetClassType.isAssignableFrom(source.getClass())) {
			return targetClassType.cast(source);
		}
		if (source instanceof JSONArray) {
			return jsonArrayToObject((JSONArray) source, targetClassType);
		}
		if (source instanceof JSONObject) {
			// For a wrapper without a "v" key the array is null, so jsonArrayToObject returns null
			// rather than throwing.
			return jsonArrayToObject(((JSONObject) source).getJSONArray("v"), targetClassType);
		}
		throw new IllegalClassException(String.format("Expect JSONObject or JSONArray, but accutal=%s", source.getClass().getName()));
	}
	
	/**
	 * 将JSONArray对象解析成，目标对象类型实例
	 * @param sourceValue   JSON数组对象
	 * @param targetClassType 目标类型
	 * @return
	 */
	public static <T> T jsonArrayToObject(JSONArray sourceValue, Class<T> targetClassType) {
		if (sourceValue == null) return null;
		try {
			// The target class must declare a constructor taking a single JSONArray; a missing
			// constructor or one that throws is rethrown as KDException.
			return IDataBeanUtil.getConstructor(targetClassType, JSONArray.class).newInstance(sourceValue);
		} catch (Exception ex) {
			throw new KDException(ex, new ErrorCode(null, ex.getMessage()));
		}
	}
	
	/**
	 * 从JSONArray中解析工数组集合对象型数据
	 * @param jsonArray JSONArray对象
	 * @param target  数组集合容器
	 */
	@SuppressWarnings("unchecked")
	public static <E> void parseArrayMapFromJSONArray(JSONArray jsonArray, IJSONArrayToMultableArray<E> target) {
		// A null target or a null or empty array returns early without flushing the target's
		// cache.
		if (target == null || jsonArray == null || jsonArray.isEmpty()) return;
		Class<E> elementClassType = target.getElementClassType();
		if (elementClassType == null) 
			throw new IllegalArgumentException(String.format("Missing Element Class Type [%s]!", jsonArray));
		// Two element strategies: IBasePropObject types are built from nested JSON arrays, and any
		// other type is built from the string form of each element.
		if (IBasePropObject.class.isAssignableFrom(elementClassType)) {
			// 如果目标类型为IBasePropObject类型，简单做一个鉴定
			Constructor<E> constructor = null;
			try {
				constructor = IDataBeanUtil.getConstructor(elementClassType, JSONArray.class);
			} catch (IllegalArgumentException e) {
				throw new KDException(e, new ErrorCode(null, 
						String.format("Element Class[%s] not support JSONArray Constructor!", elementClassType)));
			}
			JSONArray valueBuf = null;
			try {
				Iterator<Object> it =jsonArray.iterator();
				while (it.hasNext()) {
					// Each element goes through toJSONArray, so it may be a nested array, a JSON
					// string or a wrapper with "v". Elements that resolve to null are skipped, and
					// other element types raise an error that is wrapped below.
					valueBuf = toJSONArray(it.next());
					if (valueBuf != null) {
						target.cache(constructor.newInstance(valueBuf));
					}
				}
			} catch (Exception ex) {
				// valueBuf holds the last element reached, so the message shows the element whose
				// conversion failed.
				throw new IllegalArgumentException(String.format("Element Class[%s] Parse Object Error! [Source Object=%s]", 
						elementClassType, valueBuf), ex);
			}
		} else {
			//如果属性元素，以String构造方法解析各元素；不支持String构造方法时getConstructor抛出异常
			Constructor<E> constructor= IDataBeanUtil.getConstructor(elementClassType, String.class);
			Object valueBuf = null;
			try {
				Iterator<Object> it =jsonArray.iterator();
				while (it.hasNext()) {
					if ((valueBuf = it.next()) != null) {
						// Null elements are skipped; any other element is passed as String.valueOf
						// to the element's String constructor, so a number 5 becomes new E("5").
						target.cache(constructor.newInstance(String.valueOf(valueBuf)));
					}
				}
			} catch (Exception ex) {
				throw new IllegalArgumentException(String.format("Element Class[%s] Parse Object Error! [Source Object=%s]", 
						elementClassType, valueBuf), ex);
			}
		}
		// Reached only after every element was cached without error; a failure leaves the flush
		// unreached.
		target.flushCacheToArray();
	}
	
	/**
	 * 从JSONArray中解析工具类对应的对象
	 * @param jsonArray JSONArray对象
	 * @param target  数组集合容器
	 * @return
	 */
	public static boolean parseFromJSONArray(JSONArray jsonArray, IDataJsonArraySerialization target) {
		// Returns false without touching the target for null or empty input; otherwise the target
		// receives the raw elements as an Object[] with no conversion.
		if (target == null || jsonArray == null || jsonArray.isEmpty()) return false;
		target.setV(jsonArray.toArray());
		return true;
	}
	
	/**
	 * 根据JSON字符串转成<字段名=值><key=fieldName, value=fieldValue>模型
	 * @param sourceString JSON模型字符串
	 */
	public static Map<String, IDataAnyValue> parseJsonAnyValueMap(String sourceString) {
		final Map<String, IDataAnyValue> resultMap = new HashMap<String, IDataAnyValue>();
		if (StringUtils.isEmpty(sourceString)) return resultMap;
		// The text must parse to a JSON object; other top-level JSON types fail the cast below
		// with ClassCastException.
		Object obj = JSON.parse(sourceString);
		if (obj != null) {
			JSONObject jsonObj = (JSONObject)obj;
			if (jsonObj.isEmpty()) return resultMap;
			for (Map.Entry<String, Object> en: jsonObj.entrySet()) {
				// Each value must already be an IDataAnyValue, a JSONArray or an object with a "v"
				// array; plain scalars cause IllegalClassException.
				resultMap.put(en.getKey(), IDataValueUtil.toBasePropObject(en.getValue(), IDataAnyValue.class));
			}
		}
		return resultMap;
	}
	
	/**
	 * 从JSONArray中解析整数尺寸的位集合对象
	 * @param jsonArray
	 * @return
	 */
	public static IntSizeBitSet parseIntSizeBitSet(JSONArray jsonArray) {
		// The array's elements are copied into an Integer[], so each must already be an Integer.
		return jsonArray == null? null: IntSizeBitSet.valueOf(jsonArray.toArray(new Integer[0]));
	}
	
	/**
	 * 获取Object对象
	 * @param v
	 * @param index
	 * @return 特定索引位置的Object对象
	 */
	public static Object getObject(Object[] v, int index) {
		// Bounds-checked access: a null array or an out-of-range index yields null. The
		// index-based helpers that call it inherit this tolerance.
		return v != null && index >= 0 && index < v.length? v[index]: null;
	}
	
	/**
	 * 获取基础属性对象
	 * @param objectArray
	 * @param index
	 * @return
	 */
	public static BasePropModel getBasePropModel(Object[] objectArray, int index) {
		return getBasePropObject(objectArray, index, BasePropModel.class);
	}
	
	/**
	 * 获取JSON数组
	 * @return JSON数组
	 */
	public static JSONArray getJSONArray(Object[] objectArray, int index) {
		// Unlike getObject, this indexes directly, so a null array or bad index throws.
		return toJSONArray(objectArray[index]);
	}
	
	/**
	 * 获取JSON对象
	 * @return JSON对象
	 */
	public static JSONObject getJSONObject(Object[] objectArray, int index) {
		return toJSONObject(objectArray[index]);
	}
	
	/**
	 * 获取基础属性对象
	 * @return 基础属性对象
	 */
	public static <T> T getBasePropObject(Object[] objectArray, int index,  Class<T> targetClassType) {
		return toBasePropObject(objectArray[index], targetClassType);
	}
	
	/**
	 * 获取对象数组
	 * @return 对象数组
	 */
	public static <T> T[] getArrayObject(Object[] objectArray, int index, Class<T> targetClassType) {
		return parseArrayObject(objectArray[index], targetClassType);
	}
	
	/**
	 * 解析对象数组
	 * @return 对象数组
	 */
	public static <T> T[] parseArrayObject(Object sourceObject, Class<T> targetClassType) {
		JSONArray targetJsonArray = toJSONArray(sourceObject);
		// The elements are stored into the typed array as they are, so each must already be an
		// instance of the target class; no per-element conversion happens.
		return targetJsonArray == null? null: targetJsonArray.toArray((T[])Array.newInstance(targetClassType, 0));
	}
	
	/**
	 * 获取对象按数组结构复合组成的多维数组
	 * @return 对象数组
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[][] getArraysObject(Object[] objectArray, int index, Class<T> targetClassType) {
		return parseArraysObject(objectArray[index], targetClassType);
	}
	
	/**
	 * 解析对象按数组结构复合组成的多维数组
	 * @return 对象数组
	 */
	public static <T> T[][] parseArraysObject(Object sourceObject, Class<T> targetClassType) {
		JSONArray targetJsonArray = toJSONArray(sourceObject);
		if (targetJsonArray == null) return null;
		final int size = targetJsonArray.size();
		List<T[]> resultList = new ArrayList<T[]>(size);
		// The zero-length T[] is both the toArray template for each row and, through its runtime
		// class, the component type of the outer array.
		T[] templateClass = (T[])Array.newInstance(targetClassType, 0);
		JSONArray subArrayBuf = null;
		for (int i=0; i<size; i++) {
			// Null rows are skipped, so [[1,2],null,[3]] gives two rows, not three, and row
			// positions can shift.
			if ((subArrayBuf = targetJsonArray.getJSONArray(i)) != null) {
				resultList.add(subArrayBuf.toArray(templateClass));
			}
		}
		return resultList.toArray((T[][])Array.newInstance(templateClass.getClass(), 0));
	}
	
	/**
	 * 解析JSON对象为字段-值的映射容器
	 * @param sourceObject
	 * @return
	 */
	public static Map<String, Object> parseMap(JSONObject sourceObject) {
		// Copies into an insertion-ordered map; null input gives an empty map, never null.
		return sourceObject == null? new LinkedHashMap<String, Object>(0): 
			new LinkedHashMap<String, Object>(sourceObject);
	}
	
	/**
	 * 获取JSON对象并转成字段-值的映射容器
	 * @param objectArray
	 * @param index
	 * @return
	 */
	public static Map<String, Object> parseMap(Object[] objectArray, int index) {
		return parseMap(getJSONObject(objectArray, index));
	}
	
	/**
	 * 获取整数数组
	 * @return 整数数组
	 */
	public static int[] getIntArray(Object[] objectArray, int index) {
		return getIntArray(objectArray[index]);
	}
	
	/**
	 * 获取整数数组
	 * @return 整数数组
	 */
	public static int[] getIntArray(Object object) {
		// Parsing as Number accepts whatever numeric classes fastjson produced, such as Integer,
		// Long or BigDecimal.
		Number[] arrayBuf = parseArrayObject(object, Number.class);
		if (arrayBuf == null) return null;
		int[] result = new int[arrayBuf.length];
		if (result.length > 0) {
			for (int i=0; i<arrayBuf.length; i++) {
				// Null elements leave the default 0, and larger values are narrowed by intValue,
				// so precision can be lost.
				if (arrayBuf[i] != null) result[i] = arrayBuf[i].intValue();
			}
		}
		return result;
	}
	
	/**
	 * 获取长整数数组
	 * @return 整数数组
	 */
	public static long[] getLongArray(Object object) {
		Number[] arrayBuf = parseArrayObject(object, Number.class);
		if (arrayBuf == null) return null;
		long[] result = new long[arrayBuf.length];
		if (result.length > 0) {
			for (int i=0; i<arrayBuf.length; i++) {
				// Null elements stay 0; non-integral numbers are truncated by longValue.
				if (arrayBuf[i] != null) result[i] = arrayBuf[i].longValue();
			}
		}
		return result;
	}
	
	/**
	 * 获取长整数数组
	 * @return 整数数组
	 */
	public static Long[] getLongArrayEx(Object object) {
		Number[] arrayBuf = parseArrayObject(object, Number.class);
		if (arrayBuf == null) return null;
		Long[] result = new Long[arrayBuf.length];
		if (result.length > 0) {
			for (int i=0; i<arrayBuf.length; i++) {
				// Unlike getLongArray, null elements stay null in the boxed result.
				if (arrayBuf[i] != null) result[i] = arrayBuf[i].longValue();
			}
		}
		return result;
	}
	
	/**
	 * 获取长整数数组
	 * @return 整数数组
	 */
	public static Long[] getLongArrayEx(Object[] v, int index) {
		return getLongArrayEx(v[index]);
	}
	
	/**
	 * 获取长整数数组
	 * @return 整数数组
	 */
	public static long[] getLongArray(Object[] v, int index) {
		return getLongArray(v[index]);
	}
	
	/**
	 * 获取布尔对象
	 * @return 
	 */
	public static Boolean getBoolean(Object[] v, int index) {
		return getBoolean(getObject(v, index));
	}
	
	/**
	 * 获取字节对象
	 * @return 
	 */
	public static Byte getByte(Object[] v, int index) {
		Object value = getObject(v, index);
		// Numbers are narrowed with byteValue, keeping the low 8 bits, so 300 becomes 44. Other
		// values are parsed from their string form, which throws NumberFormatException when the
		// text is outside -128..127 or not numeric.
		if (value == null)
			return null;
		else if (value instanceof Number)
			return ((Number)value).byteValue();
		else
			return Byte.valueOf(value.toString());
	}
	
	/**
	 * 获取字符串对象
	 * @return 
	 */
	public static String getString(Object[] v, int index, boolean trim) {
		Object value = getObject(v, index);
		if (value == null) return null;
		return trim? String.valueOf(value).trim(): String.valueOf(value);
	}
	
	/**
	 * 获取字符串对象
	 * @return 
	 */
	public static String getString(Object[] v, int index) {
		return  getString(v, index, false);
	}
	
	/**
	 * 获取字符串对象
	 * @return 
	 */
	public static String getString(Object value) {
		return  getString(value, false);
	}
	
	/**
	 * 获取字符串对象
	 * @return 
	 */
	public static String getString(Object value, boolean trim) {
		if (value == null) return null;
		return trim? String.valueOf(value).trim(): String.valueOf(value);
	}
	
	/**
	 * 获取日期数据
	 * @return 
	 */
	public static Date getDate(Object[] v, int index) {
		return getDate(getObject(v, index));
	}
	
	/**
	 * 获取日期数据
	 * @return 
	 */
	public static Date getDate(Object value) {
		if (value == null) return null;
		// A Long is taken as epoch milliseconds.
		if (value instanceof Long) {
			return new Date((Long)value);
		} else if (value instanceof Date) {
			return ObjectConverter.convert(value, Date.class, false);
		} else {
			if (value instanceof String) {
				String srcBuf = (String)value;
				// A string with no date separator is tried as epoch milliseconds; if that parse
				// fails the exception is swallowed and the method ends up returning null.
				if (!srcBuf.contains("/") && !srcBuf.contains("-") && !srcBuf.contains(".")) {
					try {
						return new Date(Long.parseLong(srcBuf));
					} catch (Exception e) {}
				} else {
					// The static type here is String, so this calls the pattern-based
					// getDate(String) overload, not this method again.
					return getDate(srcBuf);
				}
			}
			// Reached for unparsable digit strings and for all other types, such as Integer or
			// Double, which are not converted.
			return null;
		}
	}
	
	/**
	 * 获取整数对象
	 * @return 
	 */
	public static Integer getInteger(Object[] v, int index) {
		return getInteger(getObject(v, index));
	}
	
	/**
	 * 获取短整数对象
	 * @return 
	 */
	public static Short getShort(Object[] v, int index) {
		return getShort(getObject(v, index));
	}
	
	/**
	 * 获取长整数对象
	 * @return 
	 */
	public static Long getLong(Object[] v, int index) {
		return getLong(getObject(v, index));
	}
	
	/**
	 * 获取小数对象
	 * @return 
	 */
	public static Double getDouble(Object[] v, int index) {
		return getDouble(getObject(v, index));
	}
	
	/**
	 * 获取浮点数对象
	 * @return 
	 */
	public static Float getFloat(Object[] v, int index) {
		return getFloat(getObject(v, index));
	}
	
	/**
	 * 按数据类型转换单个对象
	 * @param dataValueType  数据类型
	 * @param source  源数据
	 * @param <T> 结果数据
	 * @return 转换结果对象
	 */
	@SuppressWarnings("unchecked")
	public static <T> T convertValue(DataValueTypeEnum dataValueType, Object source) {
		T result = null;
		// A null source becomes the text "null", so the Int, Double and BaseProp branches throw
		// NumberFormatException for it.
		switch(dataValueType) {
			case Int: 
				result = (T) Integer.valueOf(String.valueOf(source));
				break;
			case Date: 
				result = (T)getDate(source);
				break;
			case Double: 
				result = (T) Double.valueOf(String.valueOf(source));
				break;
			case String: 
				result = (T) String.valueOf(source);
				break;
			case BaseProp: 
				BasePropModel baseProp = null;
				// BaseProp values are first tried as JSON with a "v" key and built as
				// BasePropModel. Otherwise the text is read as a numeric id, so "1001" becomes
				// Long 1001.
				if (IDataJsonUtil.isJSonFormat(String.valueOf(source), "v") && 
						(baseProp=IDataValueUtil.toBasePropObject(source, BasePropModel.class)) != null) {
					result = (T) baseProp;
				}
				if (baseProp == null) result = (T) Long.valueOf(String.valueOf(source));
				break;
			// Any type without a case here, such as Bool, reaches this branch and throws
			// IllegalArgumentException.
			default:
				throw new IllegalArgumentException(String.format("Not Support DataValueType:%s, Object=%s", 
						dataValueType, source.toString()));
		}
		return result;
	}
	
	/**
	 * 自动解析成长整数
	 * @param value
	 * @return
	 */
	public static Long getLong(Object value) {
		return value == null? null: ObjectConverter.convert(value, Long.class, false);
	}
	
	/**
	 * 转换成对象数组
	 * @param value
	 * @return 
	 */
	@SuppressWarnings({ "unchecked"})
	public static Long[] parseObjectArray(Object[] value, Class targetClassType) {
		// Elements are converted through commons-beanutils ConvertUtils, and the result is always
		// a Long[].
		return value == null? null:  (Long[])ConvertUtils.convert(value, Long[].class);
	}
	
	/**
	 * 自动解析成小数
	 * @param value
	 * @return
	 */
	public static Double getDouble(Object value) {
		return value == null? null: ObjectConverter.convert(value, Double.class, false);
	}
	
	/**
	 * 自动解析成布尔值
	 * @param value
	 * @return
	 */
	public static Boolean getBoolean(Object value) {
		if (value != null) {
			// Only the case-insensitive tokens 1, y, t, true and yes give TRUE; everything else,
			// including null and "2", gives FALSE.
			switch(String.valueOf(value).toLowerCase(Locale.ENGLISH)) {
				case "1":
				case "y":
				case "t":
				case "true":
				case "yes":
					return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}
	
	/**
	 * 自动解析成大精度小数
	 * @param value
	 * @return
	 */
	public static BigDecimal getBigDecimal(Object value) {
		return value == null? null: ObjectConverter.convert(value, BigDecimal.class, false);
	}
	
	/**
	 * 自动解析成字节
	 * @param value
	 * @return
	 */
	public static Byte getByte(Object value) {
		return value == null? null: ObjectConverter.convert(value, Byte.class, false);
	}
	
	/**
	 * 自动解析成多语言字符串
	 * @param value
	 * @return
	 */
	public static LocaleString getLocaleString(Object value) {
		return value == null? null: ObjectConverter.convert(value, LocaleString.class, false);
	}
	
	/**
	 * 自动解析成浮点数
	 * @param value
	 * @return
	 */
	public static Float getFloat(Object value) {
		return value == null? null: ObjectConverter.convert(value, Float.class, false);
	}
	
	/**
	 * 自动解析成短整数
	 * @param value
	 * @return
	 */
	public static Short getShort(Object value) {
		return value == null? null: ObjectConverter.convert(value, Short.class, false);
	}
	
	/**
	 * 自动解析成整数
	 * @param value
	 * @return
	 */
	public static Integer getInteger(Object value) {
		return value == null? null: ObjectConverter.convert(value, Integer.class, false);
	}
	
	/**
	 * 获取数值类型
	 * @return
	 */
	private static Class getIntegerNumberType(String srcValue) {
		// Any exponent marker means BigDecimal, checked before the other rules.
		if (srcValue.toUpperCase().contains("E")) {
			return BigDecimal.class;
		}
		if (srcValue.contains(".")) {
			// With a decimal point, more than 9 characters means BigDecimal and shorter text means
			// Double; "0.25" gives Double and "0.1234567890" gives BigDecimal.
			return srcValue.length() > 9? BigDecimal.class: Double.class;
		}
		int len;
		BigInteger temp;
		// Text of up to 19 characters that fits the long range is classed further. Longer text
		// skips the BigInteger parse and is classed as BigInteger, and a non-numeric string throws
		// NumberFormatException from the BigInteger constructor.
		if ((len=srcValue.length()) <= 19 && (temp=new BigInteger(srcValue)).compareTo(BigInteger.valueOf(Long.MAX_VALUE)) <= 0 &&
					temp.compareTo(BigInteger.valueOf(Long.MIN_VALUE)) >= 0) {
			// Within int range, the text must round-trip through Integer.toString to count as
			// Integer. "123" gives Integer, "0123" gives BigDecimal because it loses the leading
			// zero, and "3000000000" gives Long.
			return len <= 10 && Long.parseLong(srcValue) <= Integer.MAX_VALUE && 
					Long.parseLong(srcValue) >= Integer.MIN_VALUE ?
					srcValue.equals(Integer.valueOf(srcValue).toString()) ? Integer.class : BigDecimal.class : Long.class;
		}
		return BigInteger.class;
	}
	
	/**
	 * Patterns are tried in this order and the first that parses wins. Year-first forms come
	 * first, then month-first, then day-first, so "03/04/2020" is read as 4 March. Separators must
	 * match exactly.
	 */
	final static SimpleDateFormat[] dateFormats = new SimpleDateFormat[]{
			new SimpleDateFormat("yyyy/MM/dd"),
			new SimpleDateFormat("yyyy-MM-dd"),
			new SimpleDateFormat("yyyy.MM.dd"),
			new SimpleDateFormat("MM/dd/yyyy"),
			new SimpleDateFormat("MM-dd-yyyy"),
			new SimpleDateFormat("MM.dd.yyyy"),
			new SimpleDateFormat("dd/MM/yyyy"),
			new SimpleDateFormat("dd-MM-yyyy"),
			new SimpleDateFormat("dd.MM.yyyy"),
	};
	// 严格解析，避免前面的格式把其它格式的日期滚动解析成错误日期；共享格式只作为模板，解析时使用其副本
	static {
		// Non-lenient parsing rejects out-of-range fields, so "03/04/2020" fails yyyy/MM/dd, whose
		// day would be 2020, instead of rolling into a wrong date.
		for (SimpleDateFormat formatter: dateFormats) {
			formatter.setLenient(false);
		}
	}
	
	/**
	 * 判断是否为布尔值
	 * @return
	 */
	public static Boolean isBooleanValue(Object value) {
		if (value != null) {
			// Recognises both the true tokens of getBoolean and the false tokens 0, n, f, false
			// and no; the result says whether the text is a boolean, not its value.
			switch(String.valueOf(value).toLowerCase(Locale.ENGLISH)) {
				case "1":
				case "y":
				case "t":
				case "true":
				case "yes":
				case "0":
				case "n":
				case "f":
				case "false":
				case "no":
					return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}
	
	/**
	 * 自动判断数据的数据类型
	 * @param srcObject
	 * @return
	 */
	public static Class parseObjectDataType(Object srcObject) {
		// Null is classed as String; non-string objects return their own runtime class.
		if (srcObject == null) return String.class;
		if (srcObject instanceof String) {
			String srcBuf = ((String)srcObject).trim();
			if (srcBuf.length() <= 0) return String.class;
			try {
				// Thousands separators are dropped first, so "1,234" is classed as a number.
				srcBuf = srcBuf.replaceAll(",", "");
				if (srcBuf.length() <= 0) return String.class;
				
				// 如果可以转成BigDecimal，就按路径处理
				getBigDecimal(srcBuf);
				// The split decides the path: no dot means integer classing, one dot means decimal
				// classing, and more dots return String.
				String[] vals = srcBuf.split("\\.");
				switch(vals.length) {
					case 1:
						return getIntegerNumberType(vals[0]);
					// 如果存在小数点，当成小数处理
					case 2: 
						// Integer and fraction parts are classed separately, with the fraction
						// prefixed "0.". For "1.25", high is Integer and low "0.25" is Double, so
						// the result is Double; any BigInteger or BigDecimal part makes the whole
						// BigDecimal.
						Class high = getIntegerNumberType(vals[0]), low = getIntegerNumberType("0."+vals[1]);
			    		return BigInteger.class.isAssignableFrom(high) || BigInteger.class.isAssignableFrom(low) || 
			    				BigDecimal.class.isAssignableFrom(high) || BigDecimal.class.isAssignableFrom(low) ?
			    				BigDecimal.class: Double.class;
				}
				return String.class;
			} catch (Exception ex) {
				// Reached on any failure in the numeric path, including NumberFormatException from
				// getIntegerNumberType. A date is tried only when a separator is present, so plain
				// words go to the boolean check.
				if ((srcBuf.contains("/") || srcBuf.contains("-") || srcBuf.contains(".")) && getDate(srcBuf) != null) {
					return Date.class;
				}
				if (isBooleanValue(srcBuf)) return Boolean.class;
				return String.class;
			}
		} else
			return srcObject.getClass();
	}
	
	/**
	 * 直接解析成日期
	 * @param value
	 * @return
	 */
	public static Date getDate(String value) {
		if (StringUtils.isEmpty(value)) return null;
		for (SimpleDateFormat formatter: dateFormats) {
			try {
				// Each attempt parses with a clone because SimpleDateFormat keeps mutable state
				// and is not thread-safe, while the shared templates must stay unchanged.
				// DateFormat.parse ignores trailing text, so "2020-01-05 10:00" yields the date
				// alone.
				return ((SimpleDateFormat) formatter.clone()).parse(value);
			} catch (Exception e) {}
		}
		return null;
	}
	
	/**
	 * 判断值是否在区间之内
	 * @return
	 */
	public static boolean isInRange(Integer srcValue, Integer smallValue, Integer bigValue) {
		// Both bounds are inclusive, and all three arguments must be non-null because they are
		// unboxed.
		return srcValue.intValue() >= smallValue.intValue() && srcValue.intValue() <= bigValue.intValue();
	}
	
	/**
	 * 获取字段数据类型
	 * @param fieldProp
	 * @return
	 */
	public static DataValueTypeEnum getDataType(IDataEntityProperty fieldProp) {
		if (fieldProp != null) {
			Class<?> propType = fieldProp.getPropertyType(); 
			// Integer, Long, Short and Byte map to Int, and every other Number, such as BigDecimal
			// or Double, maps to Double. Primitive classes like int.class are not Number
			// subclasses and fall through to String.
			if (Number.class.isAssignableFrom(propType)) {
				if (Integer.class.isAssignableFrom(propType) || Long.class.isAssignableFrom(propType) || 
						Short.class.isAssignableFrom(propType) || Byte.class.isAssignableFrom(propType)) {
					return DataValueTypeEnum.Int;
				} else {
					return DataValueTypeEnum.Double;
				}
			} else if (Date.class.isAssignableFrom(propType)) {
				return DataValueTypeEnum.Date;
			}  else if (Boolean.class.isAssignableFrom(propType) || boolean.class.isAssignableFrom(propType)) {
				return DataValueTypeEnum.Bool;
			} else if (DynamicObject.class.isAssignableFrom(propType)){
				return DataValueTypeEnum.BaseProp;
			} else if (String.class.isAssignableFrom(propType)){
				return DataValueTypeEnum.String;
			}
		}
		// Null properties and unmatched types default to String.
		return DataValueTypeEnum.String;
	}
}
