/*
 * Holds the metadata objects of one form being generated and edits them in place. Fields,
 * operations and plugins are appended to the form and entity metadata it holds.
 * buildFormDesignerDataMap then serializes both into the map a form designer consumes. The
 * constructors set only the number, name, app ID and model type, so a caller must set
 * formTemplate, formMeta (with a root container) and entityMeta through the setters before adding
 * anything or building the map. Every field helper ends in addField, which hands creation to
 * CustomizedDynamicFormBuilderUtil together with the form root container ID and the current item
 * count.
 */
package kd.data.disf.utils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.Uuid8;
import kd.bos.designer.dao.IFormTemplate;
import kd.bos.isv.ISVService;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.commonfield.BigIntField;
import kd.bos.metadata.entity.commonfield.DateField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.IntegerField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.util.StringUtils;
import kd.data.disf.enums.FSADataTypeEnum;

/**
 * 表单配置信息
 */
public class CustomizedFormBuilderInfo implements Serializable{

	private static final long serialVersionUID = 3353447205684514804L;

	/** 表单模板对象 */
	protected IFormTemplate formTemplate;

    /** 表单编号 */
	protected String formNumber;
	/** 表单名称 */
	protected String formName;
	/** 表单metadata */
	protected FormMetadata formMeta;
	/** 实体metadata */
	protected EntityMetadata entityMeta;
	/** 主实体 */
	protected MainEntity mainEntity;
	/** 主实体ID */
	protected String entityMetaId;
	/** 表单模型类型 */
	protected String formModelType;

	/** 单据表事务库 */
	protected String dbRoute;
	/** 是否开发者模式 */
	protected boolean isDeveloper;
	/** 业务应用ID */
	protected String bizAppId;
	/** 创建组织ID */
	protected String bizUnitId;
	/** 单据表索引 */
	protected Map<String, String> tableIndexMap;

	/**
	 * 创建标准普通表单（非简单、超级表单）配置信息对象
	 * 
	 * @param formNumber 主表表单编码
	 * @param formName   主表表单名称
	 * @param bizAppId   创建表单的应用/插件
	 */
	public CustomizedFormBuilderInfo(String formNumber, String formName, String bizAppId) {
		// Defaults the model type to "BillFormModel"; use the four-argument constructor for any
		// other form model.
		this(formNumber, formName, bizAppId, "BillFormModel");
	}

	/**
	 * 创建表单配置信息对象
	 * 
	 * @param formNumber    主表表单编码
	 * @param formName      主表表单名称
	 * @param bizAppId      创建表单的应用/插件
	 * @param formModelType 表单模型类型
	 */
	public CustomizedFormBuilderInfo(String formNumber, String formName, String bizAppId, String formModelType) {
		this.formNumber = formNumber;
		this.formName = formName;
		this.formModelType = formModelType;
		this.bizAppId = bizAppId;
	}

	/**
	 * Includes every field except bizUnitId and tableIndexMap; the metadata objects are printed
	 * through their own toString.
	 */
	@Override
	public String toString() {
		return "CustomizedFormBuilderInfo [formTemplate=" + formTemplate + ", formNumber=" + formNumber + ", formName="
				+ formName + ", formMeta=" + formMeta + ", entityMeta=" + entityMeta + ", mainEntity=" + mainEntity
				+ ", entityMetaId=" + entityMetaId + ", formModelType=" + formModelType + ", dbRoute=" + dbRoute
				+ ", isDeveloper=" + isDeveloper + ", bizAppId=" + bizAppId + "]";
	}

	/**
	 * 生成标准的表单设计器所需的数据Map.<br>
	 * 
	 * @return “表单Meta”Map
	 */
	public Map<String, Object> buildFormDesignerDataMap() {
		// The ISV, development type, model type and enabled flag are written onto the held
		// formMeta before it is serialized below, so the "formmeta" entry carries them; moving
		// these calls after serializeToMap would leave them out of the result.
		this.formMeta.setIsv(ISVService.getISVInfo().getId());
		this.formMeta.setDevType("0");
		this.formMeta.setModelType(this.formModelType);
		this.formMeta.setEnabled(true);

		Map<String, Object> resultMap = new HashMap<>();

		resultMap.put("id", formNumber);
		resultMap.put("caption", formName);
		// formTemplate must be set by now, since both metadata objects are serialized through it.
		resultMap.put("entitymeta", this.formTemplate.serializeToMap(this.entityMeta));
		resultMap.put("formmeta", this.formTemplate.serializeToMap(this.formMeta));
		resultMap.put("modelType", this.formModelType);
		resultMap.put("bizunitid", this.bizUnitId);
		resultMap.put("BizappId", this.bizAppId);
		resultMap.put("subSystem", 1);
		resultMap.put("isPC", true);
		resultMap.put("MasterId", "");
		resultMap.put("isDeveloper", this.isDeveloper);
		resultMap.put("devType", 0);
		resultMap.put("isv", ISVService.getISVInfo().getId());

		return resultMap;
	}

	/**
	 * 添加标准表单插件
	 * 
	 * @param pluginName 插件类路径，必须继承自AbstractFormPlugin
	 * @param enable     是否启用
	 */
	public void addFormPlugin(String pluginName, boolean enable) {
		// Throws IllegalArgumentException unless formMeta and its root container exist; the new
		// plugin is added after any plugins already on the root container, and enable decides
		// whether it is switched on.
		if ((this.formMeta == null) || (this.formMeta.getRootAp() == null))
			throw new IllegalArgumentException("FormMeta is Null and FormMeta Root Ap is Null!");
		Plugin plugin = new Plugin();
		plugin.setClassName(pluginName);
		plugin.setEnabled(enable);
		this.formMeta.getRootAp().getPlugins().add(plugin);
	}

	/**
	 * 获取主实体操作列表
	 */
	public List<Operation> getOperationList() {
		// The root entity is cast to BillEntity, so this throws ClassCastException when the entity
		// metadata's root is another kind of entity.
		BillEntity billEntity = (BillEntity) this.entityMeta.getRootEntity();
		return billEntity.getOperations();
	}

	/**
	 * 添加自定义主实体操作
	 * 
	 * @param operationType 操作类型
	 * @param operationKey  操作Key
	 * @param operationName 操作名称
	 */
	public Operation addOperation(String operationType, String operationKey, String operationName) {
		// Builds an operation with a freshly generated short UUID as its ID and logging turned
		// off, adds it to the root entity of entityMeta (not the mainEntity field), and returns it
		// so the caller can set further properties.
		Operation op = new Operation();
		op.setOperationType(operationType);
		op.setKey(operationKey);
		op.setName(new LocaleString(operationName));
		op.setId(Uuid8.generateShortUuid());

		op.setLogEnable(false);

		this.entityMeta.getRootEntity().getOperations().add(op);
		return op;
	}

	/**
	 * 获取表单根容器
	 */
	public FormAp getFormRootAp() {
		// Returns null when formMeta has not been set, instead of throwing as addFormPlugin does.
		return this.formMeta != null ? this.formMeta.getRootAp() : null;
	}

	/**
	 * for Generate Standard BasePropField!
	 */
	public FieldAp addBasicField(FSADataTypeEnum fieldType, String fieldNumber, String fieldName, String defaultValue) {
		// Picks the field class from the data type: DATE_TYPE gives a date field, BASICDATA_TYPE a
		// big-integer field, FLOAT_TYPE a decimal field, and every other value an integer field;
		// text fields are made only through addTextField.
		switch (fieldType) {
		case DATE_TYPE:
			return addDateField(fieldNumber, fieldName, defaultValue);
		case BASICDATA_TYPE:
			return addBigIntField(fieldNumber, fieldName, defaultValue);
		case FLOAT_TYPE:
			return addDecimalField(fieldNumber, fieldName, defaultValue);
		default:
			return addIntegerField(fieldNumber, fieldName, defaultValue);
		}
	}

	public FieldAp addDateField(String fieldNumber, String fieldName, String defaultValue) {
		FieldAp ap = addField(DateField.class, fieldNumber, fieldName, null);
		// A non-empty default is stored as the given string unchanged, without being parsed as a
		// date.
		if (StringUtils.isNotEmpty(defaultValue)) {
			((DateField) ap.getField()).setDefValue(defaultValue);
		}
		return ap;
	}

	public FieldAp addDecimalField(String fieldNumber, String fieldName, String defaultValue) {
		FieldAp ap = addField(DecimalField.class, fieldNumber, fieldName, null);
		// The default is parsed with new BigDecimal, so "12.50" becomes 12.50 while non-numeric
		// text such as "abc" throws NumberFormatException after the field has already been added.
		if (StringUtils.isNotEmpty(defaultValue)) {
			((DecimalField) ap.getField()).setDefValue(new BigDecimal(defaultValue));
		}
		return ap;
	}

	/**
	 * for Generate Standard BasePropField!
	 */
	public FieldAp addTextField(String fieldNumber, String fieldName, int maxLength, String defaultValue) {
		// maxLength is applied as given and the minimum length is always set to 0; an empty or
		// null default leaves the field's own default untouched.
		FieldAp ap = addField(TextField.class, fieldNumber, fieldName, null);
		TextField textField = (TextField) ap.getField();
		textField.setMaxLength(maxLength);
		textField.setMinLength(0);
		if (StringUtils.isNotEmpty(defaultValue)) {
			textField.setDefValue(defaultValue);
		}
		return ap;
	}

	/**
	 * for Generate Standard BasePropField!
	 */
	public FieldAp addBigIntField(String fieldNumber, String fieldName, String defaultValue) {
		// Uses the same BigDecimal parsing as the decimal field, so the default must be numeric
		// text, for example "1001".
		FieldAp ap = addField(BigIntField.class, fieldNumber, fieldName, null);
		if (StringUtils.isNotEmpty(defaultValue)) {
			((BigIntField) ap.getField()).setDefValue(new BigDecimal(defaultValue));
		}
		return ap;
	}

	/**
	 * for Generate Standard BasePropField!
	 */
	public FieldAp addIntegerField(String fieldNumber, String fieldName, String defaultValue) {
		// The default also passes through BigDecimal, so "7" yields 7 and non-numeric text throws
		// NumberFormatException once the field already exists.
		FieldAp ap = addField(IntegerField.class, fieldNumber, fieldName, null);
		if (StringUtils.isNotEmpty(defaultValue)) {
			((IntegerField) ap.getField()).setDefValue(new BigDecimal(defaultValue));
		}
		return ap;
	}

	/**
	 * 创建基础属性字段
	 * 
	 * @param fieldTypeClass      字段类型类信息 如：IntegerField.class
	 * @param fieldNumber         字段编码
	 * @param fieldName           字段名称
	 * @param basePropEntityName  基础资料实体名称
	 * @return 字段FieldAp
	 */
	public FieldAp addField(Class<? extends Field> fieldTypeClass, String fieldNumber, String fieldName,
			String basePropEntityName) {
		// The current number of form items is passed as the new field's index, for example 5 when
		// the form already holds five items, and 0 when formMeta or its items list is null.
		// getFormRootAp must return a root container here, because its ID is read for two argument
		// positions of the builder call.
		int fieldIndex = this.formMeta != null && this.formMeta.getItems() != null ? this.formMeta.getItems().size()
				: 0;
		return CustomizedDynamicFormBuilderUtil.createBasePropFields(fieldTypeClass, fieldNumber, fieldName,
				basePropEntityName, getFormRootAp().getId(), this.entityMeta, getFormRootAp().getId(), fieldIndex);
	}

	// getter setter

	public IFormTemplate getFormTemplate() {
		return formTemplate;
	}

	public void setFormTemplate(IFormTemplate formTemplate) {
		this.formTemplate = formTemplate;
	}

	public String getFormNumber() {
		return formNumber;
	}

	public void setFormNumber(String formNumber) {
		this.formNumber = formNumber;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public FormMetadata getFormMeta() {
		return formMeta;
	}

	public void setFormMeta(FormMetadata formMeta) {
		this.formMeta = formMeta;
	}

	public EntityMetadata getEntityMeta() {
		return entityMeta;
	}

	public void setEntityMeta(EntityMetadata entityMeta) {
		this.entityMeta = entityMeta;
	}

	public MainEntity getMainEntity() {
		return mainEntity;
	}

	public void setMainEntity(MainEntity mainEntity) {
		this.mainEntity = mainEntity;
	}

	public String getEntityMetaId() {
		return entityMetaId;
	}

	public void setEntityMetaId(String entityMetaId) {
		this.entityMetaId = entityMetaId;
	}

	public String getFormModelType() {
		return formModelType;
	}

	public void setFormModelType(String formModelType) {
		this.formModelType = formModelType;
	}

	public String getDbRoute() {
		return dbRoute;
	}

	public void setDbRoute(String dbRoute) {
		this.dbRoute = dbRoute;
	}

	public boolean isDeveloper() {
		return isDeveloper;
	}

	public void setDeveloper(boolean isDeveloper) {
		this.isDeveloper = isDeveloper;
	}

	public String getBizAppId() {
		return bizAppId;
	}

	public void setBizAppId(String bizAppId) {
		this.bizAppId = bizAppId;
	}

	public String getBizUnitId() {
		return bizUnitId;
	}

	public void setBizUnitId(String bizUnitId) {
		this.bizUnitId = bizUnitId;
	}

	public Map<String, String> getTableIndexMap() {
		return tableIndexMap;
	}

	public void setTableIndexMap(Map<String, String> tableIndexMap) {
		this.tableIndexMap = tableIndexMap;
	}

}
