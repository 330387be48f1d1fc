/*
 * Holds the settings for loading a fact entity's rows into a Qing data set: the scheme and fact
 * entity identity, mode flags, the registered fields grouped by FieldTypeEnum code, information
 * for each dimension, and up to two query filter builders. Callers register fields through
 * addField, addFields or addFieldsFromEntityType. These fill usedFileds and, for dimension codes,
 * dimFiledInfos, both in insertion order. From that shared state the class derives the
 * comma-separated select list, the QingAPITableBuilder column layout, and maps that give each
 * field its read index in a fetched row and its write index in the output row. The select list and
 * the index maps rely on the same field order and flags, so fields and flags should be settled
 * before getQingAPITableBuilder or the index methods run. The table builder is built once and then
 * cached.
 */
package kd.data.disf.qing;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.ParentChildDimension;
import kd.bos.entity.qing.QingFieldType;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.data.driver.datasource.common.IColumnValueConverter;
import kd.data.disf.algo.IDataSetRowDataPageReaderBuilder;
import kd.data.disf.utils.IDataQingHelper;
import kd.data.disf.utils.IDataStringUtil;
import kd.data.disf.utils.QFilterBuilder;
import kd.data.disf.utils.QingAPITableBuilder;

import org.apache.commons.lang3.ArrayUtils;

public class IDataQingDataProviderCacheParam implements Serializable {

    private static final long serialVersionUID = 1889572980645874937L;

    public static final String KEY_SCHEME_ID = "schemeId";

    public static final String KEY_MODULE_ID = "moduleId";

    public static final String KEY_COL_TO_ROW = "colToRow";

    public static final String KEY_FACT_ENTITY = "factEntityName";

    public static final String KEY_MEASURE_TYPE = "measureTypeColName";

    public static final String KEY_HIERARACHY_DIMS = "hierarchyDims";

    public static final String KEY_MERGE_DATE = "mergedate";

    public static final String KEY_SYNC_PARAM_ID = "syncParamId";

    public static final String KEY_ORGANIZATION_VIEW_ID = "organizationViewId";

    public static final String KEY_DIMNUMBERMAPMEMBERID_MAP = "dimNumberMapMemberIdMap";

    /**
     * Together with needDimHierarchy, this flag picks the reader type that getSelectFields and
     * both index methods switch on. When it is true, validateCacheParam requires at least one
     * MeasureType field, and buildQingAPITableBuilder emits OutputMeasure fields instead of
     * QueryMeasure fields as value columns.
     */
    private boolean needColumnToRowTransformation;

    private boolean needDimHierarchy;

    private Long schemeId;

    private Long syncParamId;

    private String factEntityName;

    private String factEntityDisplayName;

    private QingAPITableBuilder qingAPITableBuilder;

    private Map<Object, Integer> transKeyMap;

    private IColumnValueConverter<?, Object[][]> dimGroupConverter;

    /**
     * Buckets keyed by FieldTypeEnum code, not by constant. RowKeyDim, PlanHierarchyDim and
     * PrimaryHierarchyDim all have code 2, so they share one bucket. Within a bucket, fields keep
     * insertion order and a repeated key replaces the earlier field in place.
     */
    private Map<Integer, Map<String, Field>> usedFileds = new LinkedHashMap<>(10);

    /**
     * Created on the first field registered under code 1 or 2 and null until then.
     * getPrimaryHierarchyDimensionField therefore throws NullPointerException if no dimension
     * field has been added.
     */
    private Map<String, DimensionFieldInfo> dimFiledInfos;

    /**
     * Two filter slots addressed by filterType 0 and 1. The accessors below ignore or return null
     * for any other index.
     */
    private QFilterBuilder[] qFilterBuilder = new QFilterBuilder[2];

    /**
     * When set, year and period fields are hidden, a synthetic accountperiod DateDim field is
     * added, and the index maps give accountperiod the read positions of year and period plus a
     * write slot of its own.
     */
    private boolean mergedate;

    private boolean superLongData;

    private Map<String, String> originalDimNumberMap;

    /**
     * Chooses ParentChildDimension.Necessary.Indispensable over RootRepresented for hierarchy
     * fields in buildQingAPITableBuilder.
     */
    private boolean necessaryIndispensable;

    /**
     * Dimension number to member number. addRigidConditionDimMemMap keeps the first member given
     * for each dimension.
     */
    private Map<String, String> rigidConditionDimMemMap = new LinkedHashMap<>(10);

    /**
     * 记录选中其他维度编码会隐藏掉维度名称的维度编码
     */
    protected Set<String> displayNumberDimSet = new HashSet<>(10);

    /**
     * 记录选中其他维度编码会隐藏掉维度名称时，维度在数据集中的写入位置
     */
    protected Set<Integer> displayNumberIndexSet = new HashSet<>(10);

    public static class DimensionFieldInfo implements Serializable {

        private static final long serialVersionUID = -8656056149505738379L;

        protected String dimFieldKey;

        protected boolean hierarchyDim;

        protected boolean primaryhierarchyDim;

        /**
         * Size of the field's bucket right after the put, so a new key gets its 1-based position.
         * For example, a third distinct RowKeyDim field gets 3. The placeholder in
         * buildQingAPITableBuilder uses -1.
         */
        protected int readSeq;

        protected DimensionFieldInfo(int readSeq, String dimFieldKey, FieldTypeEnum fieldType) {
            this.readSeq = readSeq;
            this.dimFieldKey = dimFieldKey;
            // PrimaryHierarchyDim falls through on purpose, so a primary hierarchy dimension is
            // also flagged as a hierarchy dimension. Every other type leaves both flags false.
            switch (fieldType) {
                case PrimaryHierarchyDim:
                    this.primaryhierarchyDim = true;
                case HierarchyType:
                    this.hierarchyDim = true;
                    break;
            }
        }

        protected DimensionFieldInfo(String dimFieldKey, boolean hierarchyDim, boolean primaryhierarchyDim,
            int readSeq) {
            this.dimFieldKey = dimFieldKey;
            this.hierarchyDim = hierarchyDim;
            this.primaryhierarchyDim = primaryhierarchyDim;
            this.readSeq = readSeq;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("DimensionFieldInfo{");
            sb.append("dimFieldKey='").append(dimFieldKey).append('\'');
            sb.append(", hierarchyDim=").append(hierarchyDim);
            sb.append(", primaryhierarchyDim=").append(primaryhierarchyDim);
            sb.append(", readSeq=").append(readSeq);
            sb.append('}');
            return sb.toString();
        }

        public String getDimFieldKey() {
            return dimFieldKey;
        }

        public boolean isHierarchyDim() {
            return hierarchyDim;
        }

        public boolean isPrimaryhierarchyDim() {
            return primaryhierarchyDim;
        }

        public int getReadSeq() {
            return readSeq;
        }
    }

    /**
     * Codes are not unique: three constants share code 2. Code lookup and usedFileds bucketing
     * therefore cannot tell those three apart.
     */
    public enum FieldTypeEnum implements Serializable {
        // 度量列类型字段
        MeasureType(0),
        // 树形维度编码字段
        HierarchyType(1),
        // 普通维度字段
        RowKeyDim(2),
        PlanHierarchyDim(2),
        // 树形维度下的一级维度
        PrimaryHierarchyDim(2),
        // 业务数据度量字段
        QueryMeasure(3),
        OutputMeasure(4),
        // 日期字段
        DateDim(5),
        // 版本字段
        Version(6);
        int code;

        FieldTypeEnum(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Returns the first constant in declaration order with a matching code, so code 2 always
         * resolves to RowKeyDim.
         */
        public static FieldTypeEnum getEnum(Integer code) {
            if (code == null) {
                return null;
            }
            for (FieldTypeEnum en : values()) {
                if (en.getCode() == code.intValue()) {
                    return en;
                }
            }
            return null;
        }

        /**
         * Integer.valueOf throws NumberFormatException for text that is not a decimal integer.
         */
        public static FieldTypeEnum getEnum(String code) {
            if (code == null) {
                return null;
            }
            return getEnum(Integer.valueOf(code));
        }
    }

    private static final FieldTypeEnum[] SelectFields =
        {FieldTypeEnum.MeasureType, FieldTypeEnum.DateDim, FieldTypeEnum.HierarchyType, FieldTypeEnum.RowKeyDim,
            FieldTypeEnum.QueryMeasure, FieldTypeEnum.Version};

    public IDataQingDataProviderCacheParam() {}

    public IDataQingDataProviderCacheParam(Long schemeId, String factEntityName, String factEntityDisplayName,
        QingAPITableBuilder qingAPITableBuilder) {
        this();
        this.schemeId = schemeId;
        this.factEntityName = factEntityName;
        this.factEntityDisplayName = factEntityDisplayName;
        this.qingAPITableBuilder = qingAPITableBuilder;
        // Every instance built this way starts with a visible integer version field. Version is
        // not among the types that getSelectFields or buildQingAPITableBuilder read, so it appears
        // in neither.
        this.addField(FieldTypeEnum.Version, "version", "version",
            QingFieldType.Int, factEntityDisplayName, false);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("IDataQingDataProviderCacheParam{");
        sb.append("needColumnToRowTransformation=").append(needColumnToRowTransformation);
        sb.append(", needDimHierarchy=").append(needDimHierarchy);
        sb.append(", schemeId=").append(schemeId);
        sb.append(", factEntityName='").append(factEntityName).append('\'');
        sb.append(", factEntityDisplayName='").append(factEntityDisplayName).append('\'');
        sb.append(", qingAPITableBuilder=").append(qingAPITableBuilder);
        sb.append(", transKeyMap=").append(transKeyMap);
        sb.append(", dimGroupConverter=").append(dimGroupConverter);
        sb.append(", usedFileds=").append(usedFileds);
        sb.append(", dimFiledInfos=").append(dimFiledInfos);
        sb.append(", qFilterBuilder=").append(Arrays.toString(qFilterBuilder));
        sb.append(", mergedate=").append(mergedate);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Same as the six-argument form, with no entity name and the field visible.
     */
    public Field addField(FieldTypeEnum fieldType, String fieldKey, String fieldName, QingFieldType fieldDataType) {
        return addField(fieldType, fieldKey, fieldName, fieldDataType, null, false);
    }

    public final Field addField(FieldTypeEnum fieldType, String fieldKey, String fieldName, QingFieldType fieldDataType,
        String entityName, boolean hide) {
        Field resultField = IDataQingHelper.createFieldObj(fieldKey, fieldName, fieldDataType, entityName, hide);
        this.addFields(fieldType, resultField);
        return resultField;
    }

    /**
     * A null field is skipped but still counted in the returned length. Passing the same key again
     * overwrites both the field and its DimensionFieldInfo; readSeq then equals the unchanged
     * bucket size, not the key's original position.
     */
    public int addFields(FieldTypeEnum fieldType, Field... fields) {
        if (fieldType == null) {
            throw new KDBizException("Field Type is null!");
        }
        Map<String, Field> fieldBufMap;
        if ((fieldBufMap = usedFileds.get(fieldType.getCode())) == null) {
            usedFileds.put(fieldType.getCode(), fieldBufMap = new LinkedHashMap<>(fields.length));
        }
        // The check compares codes, so PlanHierarchyDim and PrimaryHierarchyDim fields also get
        // DimensionFieldInfo entries.
        boolean isDimField = (fieldType.getCode() == FieldTypeEnum.RowKeyDim.getCode())
            || (fieldType.getCode() == FieldTypeEnum.HierarchyType.getCode());
        if (isDimField && (dimFiledInfos == null)) {
            dimFiledInfos = new LinkedHashMap<>(5);
        }
        for (Field f : fields) {
            if (f == null) {
                continue;
            }
            String fieldKey;
            fieldBufMap.put((fieldKey = f.getKey()), f);
            if (isDimField) {
                dimFiledInfos.put(fieldKey, new DimensionFieldInfo(fieldBufMap.size(), fieldKey, fieldType));
            }
        }
        return fields.length;
    }

    public Map<String, Field> addFields(FieldTypeEnum fieldType, String entityName,
        IDataEntityProperty... fieldProps) {
        // Empty input returns an immutable empty map before the type is checked, so a null type
        // passes here without error.
        if ((fieldProps == null) || (fieldProps.length <= 0)) {
            return Collections.emptyMap();
        }
        if (fieldType == null) {
            throw new KDBizException("Field Type is null!");
        }
        boolean hideField = false;
        Map<String, Field> addResult = new LinkedHashMap<>(fieldProps.length);
        for (IDataEntityProperty prop : fieldProps) {
            if (prop != null) {
                // A DateDim request ignores the property itself and always yields the single
                // accountperiod date field. Several properties therefore collapse into one entry.
                if (FieldTypeEnum.DateDim == fieldType) {
                    String fieldKey = "accountperiod";
                    addResult.put(fieldKey, IDataQingHelper.createFieldObj(fieldKey, "会计期间",
                        QingFieldType.Date, entityName, false));
                } else {
                    String fieldKey;
                    // MeasureType and HierarchyType keep the bare property name. Other types go
                    // through getIDataEntityPropertySelectName, so a reference property named org,
                    // for example, becomes org.name.
                    if ((FieldTypeEnum.MeasureType == fieldType) || (FieldTypeEnum.HierarchyType == fieldType)) {
                        fieldKey = prop.getName();
                    } else {
                        fieldKey = getIDataEntityPropertySelectName(prop);
                    }
                    // Computed anew for each property: true only in merged-date mode for year and
                    // period, which accountperiod replaces.
                    hideField = mergedate && prop.getName() != null
                        && (prop.getName().equals("year") || prop.getName().equals("period"));
                    // With no display name, the key doubles as the caption and the field is
                    // hidden. QueryMeasure fields are always typed Number whatever the property
                    // type.
                    addResult.put(fieldKey,
                        IDataQingHelper.createFieldObj(fieldKey,
                            (prop.getDisplayName() == null) ? fieldKey : prop.getDisplayName().toString(),
                            ((FieldTypeEnum.QueryMeasure == fieldType)) ? QingFieldType.Number
                                : IDataQingHelper.getQingFieldType(prop),
                            entityName, (prop.getDisplayName() == null) || hideField));
                }
            }
        }
        // Registration happens after the loop, so a key repeated within fieldProps is registered
        // once, with its last field.
        addFields(fieldType, addResult.values().toArray(new Field[0]));
        return addResult;
    }

    public Map<String, Field> addFields(FieldTypeEnum fieldType, IDataEntityProperty... fieldProps) {
        return addFields(fieldType, null, fieldProps);
    }

    /**
     * excludeFieldList, dimNumberOutputMap and entityType must not be null. Only the keys of
     * dimNumberOutputMap are used, and the result follows their iteration order. Names missing
     * from the entity are skipped.
     */
    public Map<String, Field> addFieldsFromEntityType(boolean needColumnToRowTransformation, MainEntityType entityType,
        Set<String> excludeFieldList, Collection<String> measureTypeColumnNames,
        Map<String, FieldTypeEnum> dimFieldTypeMap, Map<String, String> dimNumberOutputMap,
        List<String> measureColumnList) {
        Set<String> measureTypeColNames =
            (measureTypeColumnNames == null) ? new HashSet<>(0) : new HashSet<>(measureTypeColumnNames);
        Map<String, Field> resultMap = new LinkedHashMap<>(entityType.getProperties().size());
        DynamicProperty prop;
        Map<String, Field> addBufMap;
        for (String dimNumber : dimNumberOutputMap.keySet()) {
            if ((prop = entityType.getProperty(dimNumber)) == null) {
                continue;
            }
            // 保留数值，不需显示对应数值的中文名称
            if (excludeFieldList.contains(dimNumber)) {
                // The display name is cleared on a clone rather than on the entity type's
                // property. addFields then hides the field and uses its key as its caption.
                try {
                    prop = (DynamicProperty)prop.clone();
                } catch (CloneNotSupportedException e) {
                    throw new KDBizException(ResManager.loadKDString("克隆操作失败：", "IDataQingDataProviderCacheParam_0",
                        "data-fsa-disfcore", new Object[0]) + e.getMessage());
                }
                prop.setDisplayName(null);
            }
            Class<?> fieldClassType;
            // Read as (no measure list and a BigDecimal or Double type) or (measure list contains
            // the lower-cased name). With a list given, only listed columns become measures,
            // whatever their type.
            if (((measureColumnList == null) && ((BigDecimal.class.isAssignableFrom((fieldClassType = prop.getPropertyType())))
                || Double.class.isAssignableFrom(fieldClassType)))
                || measureColumnList != null && measureColumnList.contains(prop.getName().toLowerCase())) {
                addBufMap = this.addFields(FieldTypeEnum.QueryMeasure, prop);
            } else if (needColumnToRowTransformation && measureTypeColNames.contains(prop.getName())) {
                addBufMap = this.addFields(FieldTypeEnum.MeasureType, prop);
            } else if (dimFieldTypeMap != null && dimFieldTypeMap.size() > 0) {
                // Names missing from a non-empty dimFieldTypeMap fall back to RowKeyDim.
                addBufMap = this.addFields(dimFieldTypeMap.getOrDefault(prop.getName(), FieldTypeEnum.RowKeyDim), prop);
            } else {
                addBufMap = this.addFields(FieldTypeEnum.RowKeyDim, prop);
            }
            resultMap.putAll(addBufMap);
        }
        // DateProp only triggers the DateDim branch of addFields, which adds accountperiod after
        // all other fields.
        if (mergedate) {
            addBufMap = this.addFields(FieldTypeEnum.DateDim, new DateProp());
            resultMap.putAll(addBufMap);
        }
        return resultMap;
    }

    /**
     * Each requested key maps to the removed field, or to null if it was absent. Only the type
     * bucket changes; dimFiledInfos and a cached table builder are left as they are.
     */
    public Map<String, Field> removeFields(FieldTypeEnum fieldType, String... fieldNames) {
        if ((fieldNames == null) || (fieldNames.length <= 0)) {
            return Collections.emptyMap();
        }
        if (fieldType == null) {
            throw new KDBizException("Field Type is null!");
        }
        Map<String, Field> delResult = new LinkedHashMap<>(fieldNames.length), fieldBufMap;
        if ((fieldBufMap = usedFileds.get(fieldType.getCode())) != null) {
            for (String key : fieldNames) {
                delResult.put(key, fieldBufMap.remove(key));
            }
        }
        return delResult;
    }

    /**
     * Buckets are merged in argument order. A key present in two requested buckets keeps its first
     * position but takes the later field.
     */
    public Map<String, Field> getFieldsMap(FieldTypeEnum... fieldTypes) {
        if ((fieldTypes == null) || (fieldTypes.length <= 0)) {
            return Collections.emptyMap();
        }
        Map<String, Field> result = new LinkedHashMap<>(10);
        for (FieldTypeEnum t : fieldTypes) {
            if (t != null) {
                result.putAll(usedFileds.getOrDefault(t.getCode(), Collections.emptyMap()));
            }
        }
        return result;
    }

    public List<Field> getFields(FieldTypeEnum... fieldTypes) {
        return new ArrayList<>(getFieldsMap(fieldTypes).values());
    }

    public List<String> getFieldNames(FieldTypeEnum... fieldTypes) {
        return new ArrayList<>(getFieldsMap(fieldTypes).keySet());
    }

    protected List<String> getFieldNames(Collection<Field> fields) {
        List<String> resultList = new ArrayList<>(fields.size());
        for (Field f : fields) {
            resultList.add(f.getKey());
        }
        return resultList;
    }

    /**
     * Sums bucket sizes without removing duplicates. Unlike getFieldsMap, passing two types with
     * the same code counts that bucket twice.
     */
    public int getFieldValueCnt(FieldTypeEnum... fieldTypes) {
        int cnt = 0;
        if ((fieldTypes == null) || (fieldTypes.length <= 0)) {
            return cnt;
        }
        for (FieldTypeEnum t : fieldTypes) {
            if (t != null) {
                cnt += usedFileds.getOrDefault(t.getCode(), Collections.emptyMap()).size();
            }
        }
        return cnt;
    }

    /**
     * getSelectFields returns a List of Field, so this call resolves to the Collection overload
     * and keeps the select order that the read indexes assume.
     */
    public String getFactTableSelectFields() {
        return IDataStringUtil.collectionToString(this.getFieldNames(getSelectFields()), ",");
    }

    public String[] getFactTableOrderFields() {
        return ArrayUtils.addAll(getFieldNames(FieldTypeEnum.HierarchyType).toArray(
            new String[0]), getFieldNames(FieldTypeEnum.RowKeyDim).toArray(new String[0]));
    }

    /**
     * The order here defines the column positions that getBaseFieldReadWriteIndexs and
     * getRowKeyDimReadWriteIndexs compute read indexes from. DateDim is never selected because
     * accountperiod is built from year and period.
     */
    public List<Field> getSelectFields() {
        IDataSetRowDataPageReaderBuilder.IDataSetRowDataPageReaderType type =
            IDataSetRowDataPageReaderBuilder.IDataSetRowDataPageReaderType.parse(needColumnToRowTransformation,
                needDimHierarchy);
        switch (type) {
            case Original:
                return getFields(FieldTypeEnum.RowKeyDim, FieldTypeEnum.QueryMeasure);
            case ColToRow:
                return getFields(FieldTypeEnum.MeasureType, FieldTypeEnum.RowKeyDim, FieldTypeEnum.QueryMeasure);
            case Original_With_Hierarchy:
                return getFields(FieldTypeEnum.HierarchyType, FieldTypeEnum.RowKeyDim, FieldTypeEnum.QueryMeasure);
            case ColToRow_With_Hierarchy:
                return getFields(FieldTypeEnum.MeasureType, FieldTypeEnum.HierarchyType, FieldTypeEnum.RowKeyDim,
                    FieldTypeEnum.QueryMeasure);
            default:
                throw new KDBizException("Unkonw Type: " + type);
        }
    }

    public List<Field> getTableOrderFields() {
        return getFields(FieldTypeEnum.RowKeyDim);
    }

    /**
     * Either returns true or throws, never false. The last step builds and caches the table
     * builder if none is set, so fields added afterwards are not reflected in it.
     */
    public boolean validateCacheParam() {
        if (schemeId == null) {
            throw new KDBizException("方案ID为Null");
        }
        if (StringUtils.isEmpty(factEntityName)) {
            throw new KDBizException(ResManager.loadKDString("目标数据表的实体名称为空",
                "IDataQingDataProviderCacheParamException_0", "data-fsa-disfcore", new Object[0]));
        }
        if (needColumnToRowTransformation && (this.getFieldValueCnt(FieldTypeEnum.MeasureType) == 0)) {
            throw new KDBizException(String.format("实体对象中[%s]中未找到度量类型列的字段信息", factEntityName));
        }
        getQingAPITableBuilder().validate();
        return true;
    }

    /**
     * 构建所有数据集查询字段描述信息对象，并将所有维度根据类型加入到对应维度表中。因为字段顺序要和查询出来的顺序一致，所以加入度量列当成普通的列在后面
     */
    public QingAPITableBuilder buildQingAPITableBuilder() {
        QingAPITableBuilder qingBuilder = new QingAPITableBuilder();
        // Default for keys without DimensionFieldInfo: its hierarchy flag is false, so such fields
        // become plain table columns.
        DimensionFieldInfo emptyDimInfo = new DimensionFieldInfo(-1, null, FieldTypeEnum.RowKeyDim);
        for (Field f : getFieldsMap(FieldTypeEnum.HierarchyType, FieldTypeEnum.DateDim, FieldTypeEnum.RowKeyDim)
            .values()) {
            if (needDimHierarchy && (dimFiledInfos != null)
                && dimFiledInfos.getOrDefault(f.getKey(), emptyDimInfo).isHierarchyDim()) {
                qingBuilder.addQingHierarchyField(f,
                    necessaryIndispensable ? ParentChildDimension.Necessary.Indispensable
                        : ParentChildDimension.Necessary.RootRepresented);
            } else {
                qingBuilder.addTableField(f, Boolean.FALSE);
            }
        }
        // Value columns follow all dimension columns. Column-to-row mode uses OutputMeasure
        // fields, the others QueryMeasure.
        for (Field f : getFieldsMap(needColumnToRowTransformation ? FieldTypeEnum.OutputMeasure
            : FieldTypeEnum.QueryMeasure).values()) {
            qingBuilder.addTableField(f, Boolean.TRUE);
        }

        return qingBuilder;
    }

    /**
     * 获取树维度的根维度
     */
    public DimensionFieldInfo getPrimaryHierarchyDimensionField() {
        // Returns the first primary hierarchy dimension in registration order, or null if there is
        // none.
        for (DimensionFieldInfo dim : dimFiledInfos.values()) {
            if (dim.isPrimaryhierarchyDim()) {
                return dim;
            }
        }
        return null;
    }

    /**
     * 基于QingAPIDataRow转化成自定义数据集IDataSetRow的读写索引关系，注意：读取时候一定要和拉取出来的行数据索引一致 getFactTableSelectFields()方法和这里方法要保持索引顺序一致
     */
    public Map<String, Integer[]> getBaseFieldReadWriteIndexs() {
        // Gives each QueryMeasure field a pair of read and write indexes. Reading starts after the
        // columns getSelectFields puts before measures; writing starts after the dimension
        // columns. For example, Original mode with three RowKeyDim fields, accountperiod and
        // measures amount and qty starts read at 3 and write at 4, giving amount [3,4] and qty
        // [4,5].
        IDataSetRowDataPageReaderBuilder.IDataSetRowDataPageReaderType type =
            IDataSetRowDataPageReaderBuilder.IDataSetRowDataPageReaderType.parse(needColumnToRowTransformation,
                needDimHierarchy);
        Map<String, Integer[]> indexMap = new LinkedHashMap<>(10);
        int readIndex = 0, writeIndex = 0;
        List<String> fieldNameBufList = null;
        switch (type) {
            case Original:
                readIndex = getFieldValueCnt(FieldTypeEnum.RowKeyDim);
                writeIndex = getFieldValueCnt(FieldTypeEnum.RowKeyDim, FieldTypeEnum.DateDim);
                fieldNameBufList = getFieldNames(FieldTypeEnum.QueryMeasure);
                break;
            case ColToRow:
                fieldNameBufList = getFieldNames(FieldTypeEnum.QueryMeasure);
                readIndex = getFieldValueCnt(FieldTypeEnum.MeasureType, FieldTypeEnum.RowKeyDim);
                writeIndex = getFieldValueCnt(FieldTypeEnum.RowKeyDim, FieldTypeEnum.DateDim);
                break;
            case Original_With_Hierarchy:
            case ColToRow_With_Hierarchy:
                // Each hierarchy dimension occupies three write columns, and accountperiod one
                // more in merged-date mode. With two RowKeyDim and one HierarchyType field under
                // mergedate, measures start writing at 2+3+1=6.
                readIndex = getFieldValueCnt(FieldTypeEnum.MeasureType, FieldTypeEnum.HierarchyType,
                    FieldTypeEnum.RowKeyDim);
                writeIndex += getFieldValueCnt(FieldTypeEnum.RowKeyDim);
                writeIndex += (getFieldValueCnt(FieldTypeEnum.HierarchyType) * 3);
                // 考虑到合并日期字段后的索引
                if (mergedate) {
                    writeIndex++;
                }
                fieldNameBufList = getFieldNames(FieldTypeEnum.QueryMeasure);
                break;
        }
        if (fieldNameBufList != null) {
            buildFieldWriteIndexMap(readIndex, writeIndex, indexMap, fieldNameBufList);
        }
        return indexMap;
    }

    /**
     * Reference-typed properties are selected through a sub-field: period uses number and any
     * other uses name. Scalar properties keep their plain name.
     */
    protected String getIDataEntityPropertySelectName(IDataEntityProperty prop) {
        if (DynamicObject.class.isAssignableFrom(prop.getPropertyType())) {
            if ("period".equalsIgnoreCase(prop.getName())) {
                return prop.getName() + ".number";
            }
            return prop.getName() + ".name";
        }
        return prop.getName();
    }

    /**
     * Normal entries are [read, write], and both counters advance. In merged-date mode,
     * accountperiod gets a three-slot entry holding only a write index, and year and period later
     * copy their read index into its slots 0 and 1. accountperiod must come before year and period
     * in the list, or the lookup returns null and throws. Example: [accountperiod, org, year,
     * period] from read 2, write 0 gives org [2,1], year [3,2], period [4,3], accountperiod
     * [3,4,0].
     */
    public void buildFieldWriteIndexMap(int readIndex, int writeIndex, Map<String, Integer[]> outputMap,
        List<String> fieldNameBufList) {
        if (mergedate) {
            for (String field : fieldNameBufList) {
                if (field.equals("accountperiod")) {
                    Integer[] index = new Integer[3];
                    index[2] = writeIndex++;
                    outputMap.put(field, index);
                } else {
                    Integer[] index = new Integer[2];
                    index[0] = readIndex++;
                    index[1] = writeIndex++;
                    if (field.equals("year")) {
                        outputMap.get("accountperiod")[0] = index[0];
                    }
                    if (field.equals("period")) {
                        outputMap.get("accountperiod")[1] = index[0];
                    }
                    outputMap.put(field, index);
                }
            }
        } else {
            for (String field : fieldNameBufList) {
                Integer[] index = new Integer[2];
                index[0] = readIndex++;
                index[1] = writeIndex++;
                outputMap.put(field, index);
            }
        }
    }

    /**
     * 基于QingAPIDataRow转化成自定义数据集IDataSetRow的读写索引关系，注意：读取时候一定要和拉取出来的行数据索引一致 getFactTableSelectFields()方法和这里方法要保持索引顺序一致，
     * 就是从树形结构来控制读取，但是写索引的顺序要和getBaseFieldReadWriteIndexs一致 需要考虑行显级次的字段，原来树形维度会多出2个字段展示行显和级次
     */
    public Map<String, Integer[]> getRowKeyDimReadWriteIndexs() {
        // Gives each DateDim, RowKeyDim and, in hierarchy modes, HierarchyType field its read and
        // write indexes in the same write layout that getBaseFieldReadWriteIndexs assumes. Read
        // indexes skip accountperiod, which is not a selected column.
        IDataSetRowDataPageReaderBuilder.IDataSetRowDataPageReaderType type =
            IDataSetRowDataPageReaderBuilder.IDataSetRowDataPageReaderType.parse(needColumnToRowTransformation,
                needDimHierarchy);
        Map<String, Integer[]> indexMap = new LinkedHashMap<>(10);
        int readIndex = 0, writeIndex = 0;
        switch (type) {
            case Original:
                // RowKeyDim columns come first in the Original select list, so reading starts at
                // 0. Unlike buildFieldWriteIndexMap, this loop checks for a missing accountperiod
                // entry.
                for (String field : getFieldNames(FieldTypeEnum.DateDim, FieldTypeEnum.RowKeyDim)) {
                    // 增加会计期间维
                    if (field.equals("accountperiod")) {
                        Integer[] index = new Integer[3];
                        index[2] = writeIndex++;
                        indexMap.put(field, index);
                    } else {
                        Integer[] index = new Integer[2];
                        index[0] = readIndex++;
                        index[1] = writeIndex;
                        indexMap.put(field, index);

                        if (field.equals("year") && indexMap.get("accountperiod") != null) {
                            indexMap.get("accountperiod")[0] = index[0];
                        }
                        if (field.equals("period") && indexMap.get("accountperiod") != null) {
                            indexMap.get("accountperiod")[1] = index[0];
                        }
                        writeIndex++;
                    }
                }
                break;
            case ColToRow:
                // Reading starts after the MeasureType columns, which precede the dimensions in
                // the column-to-row select list.
                readIndex = getFieldValueCnt(FieldTypeEnum.MeasureType);
                buildFieldWriteIndexMap(readIndex, writeIndex, indexMap,
                    getFieldNames(FieldTypeEnum.DateDim, FieldTypeEnum.RowKeyDim));
                break;
            // Falls through on purpose: both hierarchy modes share the loop below, and only
            // column-to-row mode offsets reading by the MeasureType count.
            case ColToRow_With_Hierarchy:
                readIndex = getFieldValueCnt(FieldTypeEnum.MeasureType);
            case Original_With_Hierarchy:
                List<String> hierarchyField = getFieldNames(FieldTypeEnum.HierarchyType);
                for (String field : getFieldNames(FieldTypeEnum.HierarchyType, FieldTypeEnum.DateDim,
                    FieldTypeEnum.RowKeyDim)) {
                    // 增加会计期间维
                    if (field.equals("accountperiod")) {
                        Integer[] index = new Integer[3];
                        index[2] = writeIndex++;
                        indexMap.put(field, index);
                    } else {
                        Integer[] index = new Integer[2];
                        index[0] = readIndex++;
                        index[1] = writeIndex;
                        indexMap.put(field, index);

                        if (field.equals("year") && indexMap.get("accountperiod") != null) {
                            indexMap.get("accountperiod")[0] = index[0];
                        }
                        if (field.equals("period") && indexMap.get("accountperiod") != null) {
                            indexMap.get("accountperiod")[1] = index[0];
                        }
                        // A hierarchy dimension reserves three write columns, its own plus two
                        // more. Example: hierarchy account, then accountperiod, year and period
                        // gives account [0,0], accountperiod [_,_,3] and then [1,2,3], year [1,4],
                        // period [2,5].
                        if (hierarchyField.contains(field)) {
                            writeIndex += 3;
                        } else {
                            writeIndex++;
                        }
                    }
                }
                break;
        }
        return indexMap;
    }

    /**
     * 取得层次维度在数据集中列的位置索引
     */
    public List<Integer> getHierarchyDimColIndexs() {
        // Without hierarchy mode no column is hierarchical, so this returns an immutable empty
        // list.
        if (!needDimHierarchy) {
            return Collections.emptyList();
        }
        Map<String, Integer[]> dimReadWriteIndex = getRowKeyDimReadWriteIndexs();
        if (dimReadWriteIndex.isEmpty()) {
            return Collections.emptyList();
        }
        List<Integer> resultIndexList = new LinkedList<>();
        // Walks every dimension flagged as hierarchical in registration order and returns its
        // write index. Each key must have an entry in the index map, or the array lookup throws
        // NullPointerException.
        for (DimensionFieldInfo f : dimFiledInfos.values()) {
            if (f.isHierarchyDim()) {
                resultIndexList.add(dimReadWriteIndex.get(f.getDimFieldKey())[1]);
                if (displayNumberDimSet.contains(f.getDimFieldKey())) {
                    // Side effect: write indexes of hierarchy dimensions listed in
                    // displayNumberDimSet are collected into displayNumberIndexSet, which only
                    // grows across calls.
                    displayNumberIndexSet.add(dimReadWriteIndex.get(f.getDimFieldKey())[1]);
                }
            }
        }
        return resultIndexList;
    }

    /**
     * Returns the stored builder for slot 0 or 1, which may be null if nothing was set, and null
     * for any other index.
     */
    public QFilterBuilder buildQueryMeasureFilter(int filterType) {
        if ((filterType < 0) || (filterType >= qFilterBuilder.length)) {
            return null;
        }
        return qFilterBuilder[filterType];
    }

    public void setQFilterBuilder(int filterType, QFilterBuilder filterBuilder) {
        if ((filterType < 0) || (filterType >= qFilterBuilder.length)) {
            return;
        }
        qFilterBuilder[filterType] = filterBuilder;
    }

    /**
     * Creates the slot's builder on first use, then combines the filter with AND or OR depending
     * on andMode. An out-of-range index is silently ignored.
     */
    public void setQFilterBuilder(int filterType, boolean andMode, QFilter filter) {
        if ((filterType < 0) || (filterType >= qFilterBuilder.length)) {
            return;
        }
        if (qFilterBuilder[filterType] == null) {
            qFilterBuilder[filterType] = new QFilterBuilder();
        }
        if (andMode) {
            qFilterBuilder[filterType].and(filter);
        } else {
            qFilterBuilder[filterType].or(filter);
        }
    }

    /**
     * Built lazily from the fields registered at that point and then reused. Setting null through
     * the setter forces a rebuild on the next call.
     */
    public QingAPITableBuilder getQingAPITableBuilder() {
        if (qingAPITableBuilder == null) {
            qingAPITableBuilder = buildQingAPITableBuilder();
        }
        return qingAPITableBuilder;
    }

    public void setQingAPITableBuilder(QingAPITableBuilder qingAPITableBuilder) {
        this.qingAPITableBuilder = qingAPITableBuilder;
    }

    public String getFactEntityDisplayName() {
        return factEntityDisplayName;
    }

    public void setFactEntityDisplayName(String factEntityDisplayName) {
        this.factEntityDisplayName = factEntityDisplayName;
    }

    public Long getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(Long schemeId) {
        this.schemeId = schemeId;
    }

    public String getFactEntityName() {
        return factEntityName;
    }

    public void setFactEntityName(String factEntityName) {
        this.factEntityName = factEntityName;
    }

    public boolean isNeedColumnToRowTransformation() {
        return needColumnToRowTransformation;
    }

    public void setNeedColumnToRowTransformation(boolean needColumnToRowTransformation) {
        this.needColumnToRowTransformation = needColumnToRowTransformation;
    }

    public Map<Object, Integer> getTransKeyMap() {
        return transKeyMap;
    }

    public void setTransKeyMap(Map<Object, Integer> transKeyMap) {
        this.transKeyMap = transKeyMap;
    }

    public boolean isNeedDimHierarchy() {
        return needDimHierarchy;
    }

    public void setNeedDimHierarchy(boolean needDimHierarchy) {
        this.needDimHierarchy = needDimHierarchy;
    }

    public IColumnValueConverter<?, Object[][]> getDimGroupConverter() {
        return dimGroupConverter;
    }

    public void setDimGroupConverter(IColumnValueConverter<?, Object[][]> dimGroupConverter) {
        this.dimGroupConverter = dimGroupConverter;
    }

    /**
     * Returns the live bucket map, so changes made by the caller alter this object's field
     * registry directly.
     */
    public Map<Integer, Map<String, Field>> getUsedFileds() {
        return usedFileds;
    }

    public boolean isMergedate() {
        return mergedate;
    }

    public void setMergedate(boolean mergedate) {
        this.mergedate = mergedate;
    }

    public Long getSyncParamId() {
        return syncParamId;
    }

    public void setSyncParamId(Long syncParamId) {
        this.syncParamId = syncParamId;
    }

    public boolean isSuperLongData() {
        return superLongData;
    }

    public void setSuperLongData(boolean superLongData) {
        this.superLongData = superLongData;
    }

    public Map<String, String> getOriginalDimNumberMap() {
        return originalDimNumberMap;
    }

    /**
     * Returns false and stores nothing when either value is null or empty. Otherwise the first
     * mapping for an original number wins, yet true is still returned for a repeated number.
     */
    public boolean addOriginalDimNumberMap(String originalNumber, String entityNumber) {
        if (StringUtils.isEmpty(originalNumber) || StringUtils.isEmpty(entityNumber)) {
            return false;
        }
        if (originalDimNumberMap == null) {
            originalDimNumberMap = new HashMap<String, String>(10);
        }
        originalDimNumberMap.putIfAbsent(originalNumber, entityNumber);
        return true;
    }

    public void setNecessaryIndispensable(boolean necessaryIndispensable) {
        this.necessaryIndispensable = necessaryIndispensable;
    }

    public Map<String, String> getRigidConditionDimMemMap() {
        return rigidConditionDimMemMap;
    }

    /**
     * Same rules as addOriginalDimNumberMap. The map is recreated if it was set to null through
     * the setter.
     */
    public boolean addRigidConditionDimMemMap(String dimensionNumber, String memberNumber) {
        if (StringUtils.isEmpty(dimensionNumber) || StringUtils.isEmpty(memberNumber)) {
            return false;
        }
        if (rigidConditionDimMemMap == null) {
            rigidConditionDimMemMap = new LinkedHashMap<>(10);
        }
        rigidConditionDimMemMap.putIfAbsent(dimensionNumber, memberNumber);
        return true;
    }

    public void setRigidConditionDimMemMap(Map<String, String> rigidConditionDimMemMap) {
        this.rigidConditionDimMemMap = rigidConditionDimMemMap;
    }

    public Set<String> getDisplayNumberDimSet() {
        return displayNumberDimSet;
    }

    public Set<Integer> getDisplayNumberIndexSet() {
        return displayNumberIndexSet;
    }

    /**
     * Recreates the set if it is null. It is read by getHierarchyDimColIndexs to decide which
     * write indexes go into displayNumberIndexSet.
     */
    public void addDisplayNumberDimSet(String dimNumber) {
        if (displayNumberDimSet == null) {
            displayNumberDimSet = new HashSet<>(10);
        }
        displayNumberDimSet.add(dimNumber);
    }
}
