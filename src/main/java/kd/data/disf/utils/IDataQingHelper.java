/*
 * Translates Java property types of data entities into Qing field types, report column type
 * strings and algo DataType values. It does this through three static lookup maps filled in the
 * static initializer, plus checks for base-data, currency and unit properties. It also builds
 * Field objects through createFieldObj overloads that each delegate to the five-argument version,
 * maps each QingMeta column key to its position, and collects ".name" query paths for base-data
 * columns. The maps are keyed by class-name strings, so those lookups match exact classes only,
 * never subclasses.
 */
package kd.data.disf.utils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.QingFieldType;
import kd.bos.entity.qing.QingMeta;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class IDataQingHelper {

	private static Log logger = LogFactory.getLog(IDataQingHelper.class);
		
	/**
	 * Keyed by fully qualified class name. Integer-like types map to Number here, while
	 * getQingFieldType(Class) returns Int for Integer, Long and Short, so the two paths can
	 * disagree for the same property.
	 */
	private static Map<String, QingFieldType> dataEntityTypeToQingFieldTypeMap = new HashMap<>();
	/**
	 * Its values ("text", "integer", "amount", "boolean", "date") are the keys expected by
	 * reportColumnTypeToDataTypeMap.
	 */
	private static Map<String, String> dataEntityTypeToReportColumnTypeMap;
	/**
	 * Also holds keys this class never produces from a Java type ("unit", "decimal", "basedata",
	 * "currency", "user", "qty"). "integer" resolves to BigDecimalType, not a long type.
	 */
	private static Map<String, DataType> reportColumnTypeToDataTypeMap;
	
	static{
		
		dataEntityTypeToQingFieldTypeMap.put(String.class.getName(), QingFieldType.String);
		dataEntityTypeToQingFieldTypeMap.put(BigDecimal.class.getName(), QingFieldType.Number);		
		dataEntityTypeToQingFieldTypeMap.put(Long.class.getName(), QingFieldType.Number);
		dataEntityTypeToQingFieldTypeMap.put(Integer.class.getName(), QingFieldType.Number);
		dataEntityTypeToQingFieldTypeMap.put(Double.class.getName(), QingFieldType.Number);
		dataEntityTypeToQingFieldTypeMap.put(Float.class.getName(), QingFieldType.Number);
		dataEntityTypeToQingFieldTypeMap.put(Short.class.getName(), QingFieldType.Number);
		dataEntityTypeToQingFieldTypeMap.put(Byte.class.getName(), QingFieldType.Number);
		
		// Both java.util.Date and java.sql.Date give Date here, whereas getQingFieldType(Class)
		// separates DateTime from Date.
		dataEntityTypeToQingFieldTypeMap.put(Date.class.getName(), QingFieldType.Date);
		dataEntityTypeToQingFieldTypeMap.put(java.sql.Date.class.getName(), QingFieldType.Date);
		dataEntityTypeToReportColumnTypeMap = new HashMap<>();
		
		dataEntityTypeToReportColumnTypeMap.put(String.class.getName(), "text");
		dataEntityTypeToReportColumnTypeMap.put(Integer.class.getName(), "integer");
		dataEntityTypeToReportColumnTypeMap.put(BigDecimal.class.getName(), "amount");
		dataEntityTypeToReportColumnTypeMap.put(Float.class.getName(), "amount");
		dataEntityTypeToReportColumnTypeMap.put(Double.class.getName(), "amount");
		dataEntityTypeToReportColumnTypeMap.put(Long.class.getName(), "integer");
		dataEntityTypeToReportColumnTypeMap.put(Short.class.getName(), "integer");
		dataEntityTypeToReportColumnTypeMap.put(Byte.class.getName(), "integer");
		dataEntityTypeToReportColumnTypeMap.put(Boolean.class.getName(), "boolean");
		dataEntityTypeToReportColumnTypeMap.put(Date.class.getName(), "date");
		dataEntityTypeToReportColumnTypeMap.put(java.sql.Date.class.getName(), "date");
				
		reportColumnTypeToDataTypeMap = new HashMap<>();
		reportColumnTypeToDataTypeMap.put("text", DataType.StringType);
		reportColumnTypeToDataTypeMap.put("integer", DataType.BigDecimalType);
		reportColumnTypeToDataTypeMap.put("amount", DataType.BigDecimalType);
		reportColumnTypeToDataTypeMap.put("date", DataType.DateType);
		reportColumnTypeToDataTypeMap.put("boolean", DataType.BooleanType);
		
		// Reference-like column types ("unit", "basedata", "currency", "user") resolve to
		// LongType, matching id values.
		reportColumnTypeToDataTypeMap.put("unit", DataType.LongType);
		reportColumnTypeToDataTypeMap.put("decimal", DataType.BigDecimalType);
		
		reportColumnTypeToDataTypeMap.put("basedata", DataType.LongType);
		reportColumnTypeToDataTypeMap.put("currency", DataType.LongType);		
		reportColumnTypeToDataTypeMap.put("user", DataType.LongType);
		reportColumnTypeToDataTypeMap.put("qty", DataType.BigDecimalType);
	}
	
	/**
	 * Returns null for any string not registered above, for example "money".
	 */
	public static DataType reportColumnTypeToAlgoDataType(String reportColumnDataType){
		return reportColumnTypeToDataTypeMap.get(reportColumnDataType);
	}
	
	/**
	 * Calls getName, so a null class throws NullPointerException. Integer.class gives "integer",
	 * Boolean.class gives "boolean", and an unlisted type such as Character gives null.
	 */
	public static String dataEntityTypeToReportColumnType(Class<?> dataEntityType){		
		return dataEntityTypeToReportColumnTypeMap.get(dataEntityType.getName());
		
	}
	
	/**
	 * Boolean is not in this map, so Boolean.class gives null, while Integer.class gives Number.
	 */
	public static QingFieldType dataEntityTypeToQingFieldType(Class<?> dataEntityType) {
		return dataEntityTypeToQingFieldTypeMap.get(dataEntityType.getName());
	}
	
	/**
	 * Uses isAssignableFrom, so subclasses match, unlike the map lookups. Anything not matched,
	 * including Byte and every DynamicObject type, falls through to String; only a null class
	 * yields null.
	 */
	public static QingFieldType getQingFieldType(Class<?> propType) {
	    if (propType == null) return null;
	    // 一般动态属性原类型都正确，只有真正的综合类型分录、父子不知道类型，对应属性的字段肯定也不是实体类型
	    if (!DynamicObject.class.isAssignableFrom(propType)) {
	    	//数字类型
			if (Integer.class.isAssignableFrom(propType) || Long.class.isAssignableFrom(propType)
					|| Short.class.isAssignableFrom(propType)) {
				return QingFieldType.Int;
			} else if (Double.class.isAssignableFrom(propType) || Float.class.isAssignableFrom(propType)
					|| BigDecimal.class.isAssignableFrom(propType)) {
				return QingFieldType.Number;
			}
			else
			if (java.sql.Date.class.isAssignableFrom(propType))
				return QingFieldType.Date;
			else
			if (java.util.Date.class.isAssignableFrom(propType))
				return QingFieldType.DateTime;
			else
			if (Boolean.class.isAssignableFrom(propType))
				return QingFieldType.Boolean;
	    }	    
	    return QingFieldType.String;
	}

	/**
	 * A null property yields String, not null, unlike the Class overload.
	 */
	public static QingFieldType getQingFieldType(IDataEntityProperty entityProp){
		return entityProp != null ? getQingFieldType(entityProp.getPropertyType()) : QingFieldType.String;
	}
	
	/**
	 * Returns null when the property or its type is null, or when the type is unmapped and the
	 * property is not base data. A BasedataProp with an unmapped type (such as an entity type)
	 * takes the String key and so gives QingFieldType.String.
	 */
	public static QingFieldType convertEntityTypeToQingFieldType(IDataEntityProperty property){
		String key = null;
		if (property != null){
			if (property.getPropertyType()!=null){
				key = property.getPropertyType().getName();
				if (!dataEntityTypeToQingFieldTypeMap.containsKey(key) && property instanceof BasedataProp){
					key = String.class.getName(); //基础属性都是保存的id
				}
			}
		}
		return key == null ? null : dataEntityTypeToQingFieldTypeMap.get(key);
	}
	
	/**
	 * The exact-class lookup wins first. The property-kind checks run only for unmapped types, and
	 * any other case defaults to "text".
	 */
	public static String convertEntityTypeToReportColumnType(IDataEntityProperty property){
		String key = null;
		if (property != null){
			if (property.getPropertyType()!=null){
				key = property.getPropertyType().getName();
				//优先匹配直接对应的数据类型
				String typeValue = dataEntityTypeToReportColumnTypeMap.get(key);
				if (typeValue!=null)return typeValue;
				//这里特殊处理
				if (property instanceof CurrencyProp){
					return "currency";
				}else if (property instanceof UnitProp){
					return "unit";
				}else if (property instanceof BasedataProp){
					return "basedata";
				}
			}
		}
		return "text";//default is String;		
	}
	
	
	/**
	 * No entity and not hidden.
	 */
	public static Field createFieldObj(String key, String name, int fieldType){
		return createFieldObj(key, name, fieldType,null,false);
	}
	
	public static Field createFieldObj(String key, String name, QingFieldType fieldType, String entity){
		return createFieldObj(key, name, fieldType.toNumber(),entity,false);
	}
	
	public static Field createFieldObj(String key, String name, QingFieldType fieldType, String entity, boolean hide){
		return createFieldObj(key, name, fieldType.toNumber(),entity,hide);
	}
	
	public static Field createFieldObj(String key, String name, int fieldType, String entity){
		return createFieldObj(key, name, fieldType,entity, false);
	}
	
	/**
	 * The name is wrapped in a LocaleString.
	 */
	public static Field createFieldObj(String key, String name, int fieldType, String entity, boolean hide){
		Field field = new Field();
		field.setKey(key);
		field.setName(new LocaleString(name));
		field.setFieldType(fieldType);
		field.setHide(hide);
		
		// The entity is only set when given, so otherwise the Field keeps whatever default it has.
		if (entity!=null){
			field.setEntity(entity);
		}
		return field;
	}
	
	
	/**
	 * QingMeta对象构建数据键值与获取的数据集中位置序号列映射对应的Map(通常的数据获取场景会在连接关联后去除将一些关联基础属性的资料名称关联出来，故
	 * QingingMeta与最终游标遍历数据集的列键值数据组有序集合并不是一致的，这里可以保持QingMeta对象原有键值字段顺序，将要获取的字段转英文后，进行对应位置数据与转换英文后的字段键值映射获取)
	 * @see QingMeta
	 * @param qingMeta
	 * @return no nullable
	 */
	public  static Map<String, Integer> buildQingDataIndexMap(QingMeta qingMeta){
		// A null meta is an error, but null or empty columns return an empty mutable map.
		if (qingMeta==null){
			throw new KDBizException("轻分析的Meta信息无效 ");
		}
		if (qingMeta.getColumns()==null || qingMeta.getColumns().isEmpty())return  new HashMap<>(0);
		// Insertion order follows column order. A duplicate key keeps its first place but takes
		// the later position: columns a, b, a give {a=2, b=1}.
		Map<String, Integer> qingDataIndexMap = new LinkedHashMap<String, Integer>(qingMeta.getColumns().size());
		int columnSeqNo = 0;
		for (Field col:qingMeta.getColumns()){
			qingDataIndexMap.put(col.getKey(), columnSeqNo++);
		}		
		return qingDataIndexMap;
	 }
	
	 /**
	  * 遍历QingMeta对象的字段信息列，解析出在分析方案ModelMeta里面对应字段且包含名称属性的字段对应的实体属性代码+.name形式(基础数据的名称匹配)构建实体属性代码
	  * @see QingMeta
	  * @see MainEntityType
	  * @param qingMeta
	  * @param analysisSchemeMeta
	  * @param basedataPropUseName
	  * @return
	  */
	  public static Set<String> parserQueryFieldsFromQingMeta(QingMeta qingMeta,MainEntityType analysisSchemeMeta,boolean basedataPropUseName){
		// Both arguments are required; a meta without columns yields an empty set.
		if (qingMeta == null) throw new KDBizException("轻分析的Meta信息无效 ");
		if (analysisSchemeMeta == null) throw new KDBizException("分析方案无效 ");
		if (qingMeta.getColumns() == null || qingMeta.getColumns().isEmpty()) return new HashSet<>(0);
		Set<String> queryNameList = new LinkedHashSet<String>(qingMeta.getColumns().size());
		DataEntityPropertyCollection fieldProperties = analysisSchemeMeta.getProperties();
		String colName;
		for (Field col : qingMeta.getColumns()) {
			// The key is lowercased before lookup, so column "Customer" matches property
			// "customer"; a null column key throws NullPointerException.
			colName = col.getKey().toLowerCase();
			// Only base-data columns are added, and only when basedataPropUseName is true;
			// otherwise the set stays empty. Column "Customer" on a BasedataProp adds
			// "customer.name".
			if (fieldProperties.containsKey(colName) && basedataPropUseName && fieldProperties.get(colName) instanceof BasedataProp)
				queryNameList.add(colName + ".name");
		}
		return queryNameList;
	  }
	
}
