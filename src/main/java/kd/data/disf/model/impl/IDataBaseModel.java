package kd.data.disf.model.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.data.disf.enums.IByteCodeEnum;
import kd.data.disf.model.IJSONArrayToMultableArray;
import kd.data.disf.utils.IDataJsonArraySerialization;
import kd.data.disf.utils.IDataValueUtil;

/**
 * 基类包装实体，以数组形式进行 JSON 序列化
 *
 * @param <V1> 属性1
 * @param <V2> 属性2
 * @param <V3> 属性3
 */
public class IDataBaseModel<V1, V2, V3> implements IDataJsonArraySerialization {

	private static final long serialVersionUID = 7006106276200369907L;

	// **************************************************************begin
	// 属性标志位 *******************************************************************

	@JSONField(serialize = false)
	@JsonIgnore
	protected V1 v1;
	
	/**
	 * Like v1, v2 and v3 are hidden from both fastjson and Jackson. All three travel only in the
	 * array from getV and setV, at positions v1Index to v3Index.
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	protected V2 v2;
	
	@JSONField(serialize = false)
	@JsonIgnore
	protected V3 v3;

	// **************************************************************end
	// 属性标志位 *******************************************************************

	// **************************************************************begin
	// 常量标志位 *******************************************************************

	public static final int v1Index = 0;

	public static final int v2Index = 1;
	
	public static final int v3Index = 2;
	// **************************************************************end
	// 常量标志位 *******************************************************************

	public IDataBaseModel() {
		super();
	}
	
	/**
	 * 从值数组初始化
	 * @param valArray
	 */
	public IDataBaseModel(Object[] valArray) {
		// Java runs a subclass override of updateValueArray here, before that subclass's own field
		// initializers. Any field with an initializer is reset to that initial value after this
		// call returns.
		finalUpdateValueArray(valArray);
	}

	public IDataBaseModel(V1 v1, V2 v2, V3 v3) {
		super();
		this.v1 = v1;
		this.v2 = v2;
		this.v3 = v3;
	}

	public IDataBaseModel(JSONArray json) {
		super();
		initFromJsonArray(json);
	}

	/**
	 * 加载DynamicObject的数据 注意：在业务系统中，思考是不是需要自行编写LoadModel
	 *
	 * @param dyn
	 * @param isLoadBaseProp 是否加载基础属性
	 */
	public void loadFromDynamicObject(final DynamicObject dyn, boolean isLoadBaseProp) {

		// A null DynamicObject loads nothing, and neither fetch hook is called.
		if (dyn == null) {
			return;
		}

		// 加载基础属性
		if (isLoadBaseProp) {
			// Base properties are fetched before entity properties, so fetchValueFromDynamicObject
			// runs last and can overwrite anything the base step set.
			fetchBaseValueFromDynamicObject(dyn);
		}

		// 加载实体属性
		fetchValueFromDynamicObject(dyn);
	}
	
	/**
	 * 默认加载基础属性
	 * @param dyn
	 */
	public void loadFromDynamicObject(final DynamicObject dyn) {
		// This overload always includes base properties.
		loadFromDynamicObject(dyn, true);
	}
	
	/**
	 * 获取JSONArray对应的entityName属性
	 *
	 * @param index
	 * @return 无
	 */
	protected String getEntityPropName(int index) {
		// The base class has no mapping and returns null for every index.
		return null;
	}

	/**
	 * This does nothing in the base class. Subclasses fill it when base properties should be
	 * loaded.
	 */
	protected void fetchBaseValueFromDynamicObject(final DynamicObject dyn) {
	}; 
	
	/**
	 * This does nothing in the base class. Subclasses override it to map entity properties onto
	 * their fields.
	 */
	protected void fetchValueFromDynamicObject(final DynamicObject dyn) {
		
	};

	/**
	 * 从 v1 ... v3写入数据到实体中，起到持久化的作用
	 *
	 * @param dyn
	 * @return
	 */
	public DynamicObject writeValueIntoDynamicObject(final DynamicObject dyn) {
		
		// The base class writes nothing and returns the same DynamicObject it was given.
		return dyn;
	}

	@Override
	public String toString() {
		// Only v1 to v3 appear here. Values a subclass adds at higher indexes are not shown unless
		// it overrides this method.
		return "DataBaseModel [v1=" + v1 + ", v2=" + v2 + ", v3=" + v3 + "]";
	}

	// ************************************************************** begin
	// json 转化器 ***************************************************************

	protected final void initFromJsonArray(JSONArray json) {

		// A null JSONArray leaves the fields unchanged.
		if (json != null) {
			// Unlike setV, the array length is not compared with getArraySize on this path.
			updateValueArray(json.toArray());
		}
	}

	// ************************************************************** end json
	// 转化器 ***************************************************************

	/**
	 * 获取实体的名称【唯一标识】 确保在某一类json object数据结构唯一，不与他类冲突
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	public String getEntityTypeName() {
		// This returns null unless a subclass supplies a name.
		return null;
	}

	/**
	 * 获取必填的子分录名称
	 *
	 * @return
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	public String[] getRequiredChildEntryNames() {

		// This returns null, not an empty array, when a subclass does not override it.
		return null;
	}

	protected <T extends IDataBaseModel<V1, V2, V3>> void copyFrom(T base) {

		if (base != null) {
			// References are shared with base, not copied, so a mutable value is seen by both
			// models. A null base leaves this model unchanged.
			this.v1 = base.v1;
			this.v2 = base.v2;
			this.v3 = base.v3;
		}
	}

	/**
	 * 获取实体序列化数组的尺寸
	 * 
	 * @return
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	protected int getArraySize() {
		
		return 3;
	}

	protected Object[] appendSerializedArray(Object[] serializedArray) {

		// Positions 0 to 2 belong to v1 to v3. A subclass that adds values must place them from
		// index 3 onward and raise getArraySize to match, or the write goes past the array.
		serializedArray[v1Index] = v1;
		serializedArray[v2Index] = v2;
		serializedArray[v3Index] = v3; 
		return serializedArray;
	}

	protected void updateValueArray(Object[] valueArray) {

		// The casts to type variables are unchecked. A value of the wrong type is stored without
		// error here, and only fails with ClassCastException where the field is later used as its
		// declared type.
		v1 = (V1) valueArray[v1Index];
		v2 = (V2) valueArray[v2Index];
		v3 = (V3) valueArray[v3Index]; 
	}

	protected final void finalUpdateValueArray(Object[] valueArray) {
		updateValueArray(valueArray);
	}

	/**
	 * 获取v
	 *
	 * @return
	 */
	@Override
	public Object[] getV() {

		// The array is sized by getArraySize and then filled by appendSerializedArray. With the
		// base size of 3 the result is [v1, v2, v3].
		return appendSerializedArray(new Object[getArraySize()]);
	}

	/**
	 * 设置v
	 *
	 * @param v
	 */
	@Override
	public void setV(Object[] v) {

		// A null array leaves all current values as they were.
		if (v == null) {
			return;
		}

		// Only arrays longer than getArraySize are rejected. For example, a subclass with
		// getArraySize 5 that is given 6 values throws IllegalArgumentException before any field
		// changes.
		if (v.length > getArraySize()) {
			throw new IllegalArgumentException(
					String.format("Expect %s Array Size:%s, but acutal size=%s", getClass().getName(), getArraySize(),
							v.length));
		}

		updateValueArray(v);
	}

	// ************************************************************** begin
	// get auxiliary data ***************************************************************

	/**
	 * 获取 ByteCodeEnum 的属性
	 *
	 * @param val
	 * @return
	 */
	protected Byte getByteCodeEnumCode(IByteCodeEnum<?> val) {
		
		return IDataValueUtil.getByteCodeEnumCode(val);
	}
	
	/**
	 * 获取 ByteCodeEnum 的属性字符串
	 *
	 * @param val
	 * @return
	 */
	protected String getByteCodeEnumCodeString(IByteCodeEnum<?> val) {
		
		return IDataValueUtil.getByteCodeEnumCodeString(val);
	}
	
	/**
	 * 将时间转化为 long 类型值, 序列化的时候将其简化为 1个long类型
	 *
	 * @param date
	 * @return
	 */
	protected Long dumpDateValue(Date date) {
		
		return IDataValueUtil.dumpDateValue(date);
	}

	/**
	 * 转化为 JSONObject
	 *
	 * @param val
	 * @return
	 */
	protected JSONObject toJSONObject(Object val) {
		
		return IDataValueUtil.toJSONObject(val);
	}

	/**
	 * 转化为 JSONArray
	 *
	 * @param val
	 * @return
	 */
	protected JSONArray toJSONArray(Object val) {
		
		return IDataValueUtil.toJSONArray(val);
	}

	/**
	 * 将JSONArray 解析到目标中
	 *
	 * @param val
	 * @param jsonArrayConsumer
	 */
	protected <E> void parseArrayMapFromJSONArray(final JSONArray val, final IJSONArrayToMultableArray<E> jsonArrayConsumer) {
		
		IDataValueUtil.parseArrayMapFromJSONArray(val, jsonArrayConsumer);
	}

	/**
	 * 将JSONArray 解析到序列化对象中
	 *
	 * @param jsonArray
	 * @param jsonSerialization
	 * @return
	 */
	protected boolean parseFromJSONArray(final JSONArray jsonArray, final IDataJsonArraySerialization jsonSerialization) {

		return IDataValueUtil.parseFromJSONArray(jsonArray, jsonSerialization);
	}

	/**
	 * 获取同一属性类型是myObject_Base
	 *
	 * @param valueArray
	 * @param idx
	 * @return
	 */
	protected BasePropModel getBasePropModel(Object[] valueArray, int idx) {
		
		return IDataValueUtil.getBasePropModel(valueArray, idx);
	}

	/**
	 * 获取同一属性类型是myObject_Base
	 *
	 * @param valueArray
	 * @param idx
	 * @param cls
	 * @return
	 */
	protected <T> T getBasePropObject(Object[] valueArray, int idx, Class<T> cls) {
		
		return IDataValueUtil.getBasePropObject(valueArray, idx, cls);
	}
	
	/**
	 * 获取同一属性类型是JSONArray
	 *
	 * @param valueArray
	 * @param idx
	 * @return
	 */
	protected JSONArray getJSONArray(Object[] valueArray, int idx) {
	
		return IDataValueUtil.getJSONArray(valueArray, idx);
	}

	/**
	 * 获取数组类型属性
	 *
	 * @param valueArray
	 * @param idx
	 * @param cls
	 * @return
	 */
	protected <T> T[] getArrayObject(Object[] valueArray, int idx, Class<T> cls) {
		
		return IDataValueUtil.getArrayObject(valueArray, idx, cls);
	}
	
	/**
	 * 获取二维数组类型属性
	 *
	 * @param valueArray
	 * @param idx
	 * @param cls
	 * @return
	 */
	protected <T> T[][] getArraysObject(Object[] valueArray, int idx, Class<T> cls) {
		
		return IDataValueUtil.getArraysObject(valueArray, idx, cls);
	}

	/**
	 * 获取同一属性类型是jsonString_intArray
	 *
	 * @param valueArray
	 * @param idx
	 * @return
	 */
	protected int[] getIntArray(Object[] valueArray, int idx) {
		
		return IDataValueUtil.getIntArray(valueArray, idx);
	}

	/**
	 * 获取同一属性类型是long数组
	 *
	 * @param valueArray
	 * @param idx
	 * @return
	 */
	protected long[] getLongArray(Object[] valueArray, int idx) {
		
		return IDataValueUtil.getLongArray(valueArray, idx);
	}

	/**
	 * 获取布尔值
	 *
	 * @param values
	 * @param idx
	 * @return
	 */
	protected Boolean getBoolean(Object[] values, int idx) {
		
		return IDataValueUtil.getBoolean(values, idx);
	}

	/**
	 * 获取Byte值
	 *
	 * @param values
	 * @param idx
	 * @return
	 */
	protected Byte getByte(Object[] values, int idx) {
		
		return IDataValueUtil.getByte(values, idx);
	}
	
	/**
	 * 获取字符串
	 *
	 * @param values
	 * @param idx
	 * @return
	 */
	protected String getString(Object[] values, int idx) {
		
		return IDataValueUtil.getString(values, idx);
	}
	
	/**
	 * 获取BigDecimal类型数值
	 *
	 * @param values
	 * @param idx
	 * @return
	 */
	protected BigDecimal getBigDecimal(Object[] values, int idx) {
	
		String value = IDataValueUtil.getString(values, idx);
		// The value is parsed from its string form, so a BigDecimal keeps the scale it had as
		// text: "12.50" gives scale 2. Text that is not a number throws NumberFormatException, and
		// a missing value stays null.
		return value == null ? null : new BigDecimal(value);
	}

	/**
	 * 获取BigInteger
	 *
	 * @param values
	 * @param idx
	 * @return
	 */
	protected BigInteger getBigInteger(Object[] values, int idx) {
		
		String value = IDataValueUtil.getString(values, idx);
		// The value is parsed from its string form. Text with a fraction or non-digits, such as
		// "1.5", throws NumberFormatException, and a missing value stays null.
		return value == null ? null : new BigInteger(value);
	}

	/**
	 * 获取时间值
	 *
	 * @param values
	 * @param idx
	 * @return
	 */
	protected Date getDate(Object[] values, int idx) {
		
		return IDataValueUtil.getDate(values, idx);
	}
	
	/**
	 * 获取Integer类型的值
	 *
	 * @param values
	 * @param idx
	 * @return
	 */
	protected Integer getInteger(Object[] values, int idx) {		
	
		return IDataValueUtil.getInteger(values, idx);
	}
	
	/**
	 * 获取Short类型数据
	 *
	 * @param values
	 * @param idx
	 * @return
	 */
	protected Short getShort(Object[] values, int idx) {
		
		return IDataValueUtil.getShort(values, idx);
	}
	
	/**
	 * 获取values中的Long类型属性
	 *
	 * @param values
	 * @param idx
	 * @return
	 */
	protected Long getLong(Object[] values, int idx) {
		
		return IDataValueUtil.getLong(values, idx);
	}

	/**
	 * 获取values中的Double类型属性
	 *
	 * @param values
	 * @param idx
	 * @return
	 */
	protected Double getDouble(Object[] values, int idx) {
		
		return IDataValueUtil.getDouble(values, idx);
	}

	/**
	 * 获取values中的Float类型属性
	 *
	 * @param values
	 * @param idx
	 * @return
	 */
	protected Float getFloat(Object[] values, int idx) {
		
		return IDataValueUtil.getFloat(values, idx);
	}
	
	// ************************************************************** end get auxiliary data ***************************************************************

	// ************************************************************** begin Dynamic data ***************************************************************

	protected boolean isPropertyExisted(DynamicObject dyn, String propName) {
		
		// dyn must not be null, because no null check is made before its entity type is read.
		return dyn.getDataEntityType().getProperties().containsKey(propName);
	}
	
	/**
	 * 获取属性
	 *
	 * @param dyn
	 * @param key
	 * @return
	 */
	protected IDataEntityProperty getDataEntityProperty(DynamicObject dyn, String key) {
		
		return IDataValueUtil.getDataEntityProperty(dyn, key);
	}

	/**
	 * 获取属性值，强转为clazz类型
	 *
	 * @param dyn
	 * @param key
	 * @param clazz
	 * @return
	 */
	protected <T> T getDynPropValue(final DynamicObject dyn, final String key, final Class<T> clazz) {
		
		return IDataValueUtil.getDynPropValue(dyn, key, clazz);
	}
	
	/**
	 * 获取实体属性中的Long类型值
	 *
	 * @param sourceItem
	 * @param propertyName
	 * @return
	 */
	protected Long getLong(DynamicObject sourceItem, String propertyName) {

		// Same name as the array-based getLong. Which overload runs depends only on whether a
		// DynamicObject or an Object[] is passed.
		return IDataValueUtil.getDynPropValue(sourceItem, propertyName, Long.class);
	}

	/**
	 * 获取Double属性值
	 *
	 * @param dyn
	 * @param propertyName
	 * @return
	 */
	protected Double getDouble(DynamicObject dyn, String propertyName) {

		return IDataValueUtil.getDynPropValue(dyn, propertyName, Double.class);
	}

	/**
	 * 获取Short属性值
	 *
	 * @param dyn
	 * @param key
	 * @return
	 */
	protected Short getShort(DynamicObject dyn, String key) {
		return IDataValueUtil.getDynPropValue(dyn, key, Short.class);
	}

	protected Integer getInteger(DynamicObject dyn, String key) {

		return IDataValueUtil.getDynPropValue(dyn, key, Integer.class);
	}
	
	/**
	 * 获取Byte属性值
	 *
	 * @param dyn
	 * @param propertyName
	 * @return
	 */
	protected Byte getByte(DynamicObject dyn, String propertyName) {

		return IDataValueUtil.getDynPropValue(dyn, propertyName, Byte.class);
	}

	/**
	 * 获取实体属性中的时间类型值
	 *
	 * @param sourceItem
	 * @param propertyName
	 * @return
	 */
	protected Date getDate(DynamicObject sourceItem, String propertyName) {
		
		return IDataValueUtil.getDynPropValue(sourceItem, propertyName, Date.class);
	}

	/**
	 * 获取实体属性中的字符串类型值
	 *
	 * @param sourceItem
	 * @param propertyName
	 * @return
	 */
	protected String getString(DynamicObject sourceItem, String propertyName) {
		
		return IDataValueUtil.getDynPropValue(sourceItem, propertyName, String.class);
	}
	
	/**
	 * 获取DynamicObject 类型属性
	 *
	 * @param sourceItem
	 * @param propertyName
	 * @return
	 */
	protected DynamicObject getDynamicObject(DynamicObject sourceItem, String propertyName) {
		
		return IDataValueUtil.getDynPropValue(sourceItem, propertyName, DynamicObject.class);
	}
	
	/**
	 * 获取DynamicObjectCollection 类型属性
	 *
	 * @param sourceItem
	 * @param propertyName
	 * @return
	 */
	protected DynamicObjectCollection getDynamicObjectCollection(DynamicObject sourceItem, String propertyName) {

		return IDataValueUtil.getDynPropValue(sourceItem, propertyName, DynamicObjectCollection.class);
	}

	/**
	 * 获取基础属性对象
	 *
	 * @param sourceDynamicObject
	 * @param propertyName
	 * @param clazz
	 * @return
	 */
	protected <T extends IDataBaseModel> T getBasePropObject(DynamicObject sourceDynamicObject, String propertyName, Class<T> clazz) {
		
		return IDataValueUtil.getBasePropObject(sourceDynamicObject, propertyName, clazz);
	}
	
	/**
	 * 创建基础属性对象的新实例
	 *
	 * @param clazz
	 * @return
	 */
	protected <T> T getBasePropObject(Class<T> clazz) {

		// This creates a new instance from clazz and does not read any DynamicObject.
		return IDataValueUtil.getClassNewInstance(clazz);
	}
	
	/**
	 * 获取布尔类型属性值
	 *
	 * @param dyn
	 * @param key
	 * @return
	 */
	protected Boolean getBoolean(final DynamicObject dyn, final String key) {
		
		return IDataValueUtil.getDynPropValue(dyn, key, Boolean.class); 
	}

	/**
	 * 获取属性值，原值返回
	 * @param dyn
	 * @param key
	 * @return
	 */
	protected Object getObject(final DynamicObject dyn, final String key) {
		
		return IDataValueUtil.getDynPropValue(dyn, key);
	}
	
	// ************************************************************** end Dynamic data ***************************************************************
}
