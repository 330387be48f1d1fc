/*
 * Collects the table definition for a Qing-analysis API call and turns it into a QingMeta. Fields
 * go into an insertion-ordered map keyed by field key. Each add also records the key as a
 * dimension or measure, or, for entry entities and parent-child dimensions, as a primary-key or
 * group-member key. buildQingMeta runs validate first, then emits columns with primary-key fields
 * in front and the rest in insertion order. buildIndexMap assigns each column key its position in
 * that same order, so both must be called on the builder in the same state.
 */
package kd.data.disf.utils;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.qing.EntryEntity;
import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.ParentChildDimension;
import kd.bos.entity.qing.QingFieldType;
import kd.bos.entity.qing.QingMeta;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

/**
 * <h1>轻分析-API表格构建器</h1>
 * <p>
 * 动态表格构建
 * </P>
 *
 */
public class QingAPITableBuilder implements Serializable {

    private static final long serialVersionUID = -1285291761407992416L;

    /**
     * Used only by the Field-based addQingHierarchyField, and only when info logging is enabled.
     */
    private final static Log logger = LogFactory.getLog(QingAPITableBuilder.class);

    /**
     * <h1>父子维度（轻分析对象）拓展，增加比如默认显示列、排序列</h1>
     * <p>
     * </P>
     */
    public static class ParentChildDimensionEx implements Serializable {

        /**
         * 维度名称
         */
        private String name;
        /**
         * 维度别名，将作为数据展示列的维度标题
         */
        private String alias;

        /**
         * Optional; toParentChildDimension copies it onto the built dimension only when it is
         * non-null.
         */
        private ParentChildDimension.Necessary necessary;

        /**
         * 唯一标识的字段，改字段默认展示在数据展示列上
         */
        private Field id;
        /**
         * 父标识字段, 即指定id字段的父级节点
         */
        private Field parentId;
        /**
         * 数据展示列
         */
        private Field defaultDisplayName;
        /**
         * 同级维度成员按该字段排序
         */
        private Field sortAccording;

        /**
         * Runs none of the checks of the other constructors, so id, parentId and name stay null
         * until their setters are called.
         */
        public ParentChildDimensionEx() {
        }

        /**
         * Rejects a null id, then a null parentId, then an empty name, each with a KDBizException
         * thrown before any field is assigned; alias is left null.
         */
        public ParentChildDimensionEx(String name, Field id, Field parentId) {
            if (id == null) throw new KDBizException("Self ID Field is Null!");
            if (parentId == null) throw new KDBizException("Parent ID Field is Null!");
            if (StringUtils.isEmpty(name)) throw new KDBizException("ParentChildDimension Name is Empty!");
            this.name = name;
            this.id = id;
            this.parentId = parentId;
        }

        /**
         * Runs the three-argument checks first, so alias is stored only once id, parentId and name
         * have passed.
         */
        public ParentChildDimensionEx(String name, String alias, Field id, Field parentId) {
            this(name, id, parentId);
            this.alias = alias;
        }

        /**
         * Builds a fresh ParentChildDimension from name, alias, id and parentId. The three
         * optional properties are copied only when set, so unset ones keep whatever the
         * ParentChildDimension constructor gave them.
         */
        public ParentChildDimension toParentChildDimension() {
            ParentChildDimension parentChildDimension = new ParentChildDimension(name, alias, id, parentId);
            if (this.defaultDisplayName != null) parentChildDimension.setDefaultDisplayName(this.defaultDisplayName);
            if (this.sortAccording != null) parentChildDimension.setSortAccording(this.sortAccording);
            if (this.necessary != null) parentChildDimension.setNecessary(this.necessary);
            return parentChildDimension;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public Field getId() {
            return id;
        }

        public void setId(Field id) {
            this.id = id;
        }

        public Field getParentId() {
            return parentId;
        }

        public void setParentId(Field parentId) {
            this.parentId = parentId;
        }

        public Field getDefaultDisplayName() {
            return defaultDisplayName;
        }

        public void setDefaultDisplayName(Field defaultDisplayName) {
            this.defaultDisplayName = defaultDisplayName;
        }

        public Field getSortAccording() {
            return sortAccording;
        }

        public void setSortAccording(Field sortAccording) {
            this.sortAccording = sortAccording;
        }

        public ParentChildDimension.Necessary getNecessary() {
            return necessary;
        }

        public void setNecessary(ParentChildDimension.Necessary necessary) {
            this.necessary = necessary;
        }
    }

    /**
     * Each row holds a key suffix and a display-name suffix, in the order ID, parent ID, display
     * name. addQingHierarchyField relies on this position: rows 0 and 1 become Int fields and row
     * 2 a String field.
     */
    private static final String[][] HierarchyField_Suffix = {{"_id", "_ID"}, {"_parentId", "_父ID"}, {"_displayName", "_名称"}};

    /**
     * Insertion order of this map is the column order after the primary-key fields. Adding a field
     * with an existing key replaces the field but keeps its original position.
     */
    private Map<String, Field> qingFieldMap = new LinkedHashMap<>(); // 全部字段列表

    /**
     * Created on the first addParentChildDimension call. Keyed by dimension key, so a second
     * dimension with the same key replaces the first.
     */
    private Map<String, ParentChildDimensionEx> parentChildDimensionMap; // 全部父子维度定义

    // 扩展
    private Map<String, EntryEntity> entryEntityMap; // EntityMap
    /**
     * Created on the first addEntryEntity call and appended once per call. These keys lead the
     * column order in getAllFieldsOrderBy.
     */
    private List<String> entityPKFieldKeys; // EntityPK字段默认展示，默认于第一列

    /**
     * A key is appended on every add, so adding the same field twice as a dimension lists it
     * twice.
     */
    private List<String> dimFieldKeys = new LinkedList<>(); // 所有普通维度列，表格配置需要
    /**
     * Maps each parent-child dimension key to its member field keys: ID, parent ID, then the
     * display and sort fields when given.
     */
    private Map<String, Set<String>> groupDimFieldKeys; // 所有分组维度列，表格配置需要。比如 "客户.all、资产.all"
    //groupDimFieldKeys中的分组维度成员是否隐藏，默认显示
    private boolean hideDimGroupChild = false;

    private List<String> measureFieldKeys = new LinkedList<>();  // 所有数值列，表格配置需要

    private List<String> actualQueryFieldKeys; //真实查询的字段，处理分组维度情况

    @Override
    public String toString() {
        return "QingAPITableBuilder{" +
                "entryEntityMap=" + entryEntityMap +
                ", qingFieldMap=" + qingFieldMap +
                ", parentChildDimensionMap=" + parentChildDimensionMap +
                ", entityPKFieldKeys=" + entityPKFieldKeys +
                ", dimFieldKeys=" + dimFieldKeys +
                ", groupDimFieldKeys=" + groupDimFieldKeys +
                ", measureFieldKeys=" + measureFieldKeys +
                ", actualQueryFieldKeys=" + actualQueryFieldKeys +
                ", hideDimGroupChild=" + hideDimGroupChild +
                '}';
    }

    /**
     * 构建轻分析表格定义数据 QingMeta
     *
     * @return
     */
    public QingMeta buildQingMeta() {
        // Validation runs before anything is added, so an invalid definition throws without
        // yielding a partial QingMeta.
        this.validate();  // 是否合法检验
        QingMeta qingMeta = new QingMeta();
        // Null entries come from primary-key names with no matching field and are skipped.
        // buildIndexMap skips them the same way, which keeps column positions aligned.
        for (Field field : this.getAllFieldsOrderBy()) {
            if (field == null) continue;
            qingMeta.addColumn(field);
        }
        // Entry entities are added in registration order.
        if (entryEntityMap != null && !entryEntityMap.isEmpty()) {
            for (EntryEntity en : entryEntityMap.values()) {
                qingMeta.addEntryEntity(en);
            }
        }
        // Each stored extension is converted to a fresh ParentChildDimension here, so later edits
        // to the extension objects only show up in later builds.
        if (parentChildDimensionMap != null && !parentChildDimensionMap.isEmpty()) {
            for (ParentChildDimensionEx dimLink : parentChildDimensionMap.values()) {
                qingMeta.addParentChildDimension(dimLink.toParentChildDimension());
            }
        }
        return qingMeta;
    }

    //构建轻分析api返回值中列对应的fieldkey
    public Map<String, Integer> buildIndexMap() {
        // 与buildQingMeta的列顺序一致
        List<Field> fieldList = this.getAllFieldsOrderBy();
        // Maps each field key to its zero-based column position in the QingMeta column order.
        Map<String, Integer> resultMap = new HashMap<>(fieldList.size());
        // The counter only advances for non-null fields. For example, if the first primary-key
        // name has no field, it is skipped and the next field still gets 0.
        int i = 0;
        for (Field f : fieldList) {
            if (f == null) continue;
            // A key that appears twice keeps its last position.
            resultMap.put(f.getKey(), i++);
        }
        return resultMap;
    }

    /**
     * 根据 fieldKey 获取QingField
     *
     * @param fieldKey 字段Key
     * @return
     */
    protected Field getQingField(String fieldKey) {
        // Throws instead of returning null, so callers never receive a missing field.
        Field field = qingFieldMap.get(fieldKey);
        if (field == null)
            throw new KDBizException("无法获取指定的QingField: Key=" + fieldKey);
        return field;
    }

    /**
     * Removes the field from the map only. If its key is still listed as a dimension or measure,
     * validate will throw later.
     */
    protected Field deleteQingField(String fieldKey) {
        return qingFieldMap.remove(fieldKey);
    }

    /**
     * 添加QingField
     *
     * @param field
     * @return
     */
    public Field addTableField(Field field) {
        // With the one-argument form, the field is registered as a dimension.
        return addTableField(field, Boolean.FALSE);
    }

    /**
     * 添加表格字段-不在轻分析字段中，比如其他数据、公式列
     *
     * @param field
     * @param asMeasure 是否做为度量字段添加，true 度量（数值）字段，false 维度（普通）类型
     * @return
     */
    public Field addTableField(Field field, Boolean asMeasure) {
        // A null field is ignored and null is returned. A repeated key overwrites the stored
        // field, but its key is still appended to the chosen list again.
        if (field == null)
            return null;
        this.qingFieldMap.put(field.getKey(), field);
        // With a null asMeasure, the field is only put into the map. It still becomes a column
        // through getAllFieldsOrderBy, but it is listed as neither a dimension nor a measure.
        if (null != asMeasure) {
            if (asMeasure) {
                measureFieldKeys.add(field.getKey());
            } else {
                dimFieldKeys.add(field.getKey());
            }
        }
        return field;
    }

    public Field addTableField(String key, String displayName, QingFieldType qingFieldType, Boolean asMeasure, String entityName, boolean hideField) {
        // IDataQingHelper builds the Field; the new field is then registered exactly like a
        // prebuilt one.
        return addTableField(IDataQingHelper.createFieldObj(key, displayName, qingFieldType, entityName, hideField), asMeasure);
    }

    /**
     * 添加QingFiled to qingFieldMap
     *
     * @param key           字段Key，即ewItem中填充数据字段名
     * @param displayName   字段显示名
     * @param qingFieldType 轻分析字段类型
     * @param asMeasure     是否做为度量字段添加，true 度量（数值）字段，false 维度（普通）类型
     * @return
     */
    public Field addTableField(String key, String displayName, QingFieldType qingFieldType, Boolean asMeasure) {
        // The field gets no owning entity and is not hidden. If any entry entity is defined,
        // validateQingFieldEntryEntity will then reject it.
        return addTableField(key, displayName, qingFieldType, asMeasure, null, false);
    }

    /**
     * 依据DataEntity字段对象添加表格字段
     *
     * @param entityProp
     * @param asMeasure  是否做为度量字段添加，true 度量（数值）字段，false 维度（普通）类型
     * @return
     */
    public Field addTableField(IDataEntityProperty entityProp, Boolean asMeasure) {
        // Returns null without adding anything when the property or its display name is null.
        // Otherwise the property name becomes the key and IDataQingHelper picks the field type.
        if (entityProp != null && entityProp.getDisplayName() != null) {
            return this.addTableField(entityProp.getName(),
                    entityProp.getDisplayName().toString(),
                    IDataQingHelper.getQingFieldType(entityProp),
                    asMeasure);
        }
        return null;
    }

    /**
     * 添加扩展表格信息 EntryEntity
     *
     * @param key          EntryEntity的唯一标识 key
     * @param displayName  EntryEntity的显示名 name
     * @param pkFieldName  当前EntryEntity的PK字段名
     * @return
     */
    public EntryEntity addEntryEntity(String key, String displayName, String pkFieldName) {
        return addEntryEntity(key, displayName, pkFieldName, null);
    }

    /**
     * 添加扩展表格信息 EntryEntity
     *
     * @param key          EntryEntity的唯一标识 key
     * @param displayName  EntryEntity的显示名 name
     * @param pkFieldName  当前EntryEntity的PK字段名
     * @param parentKey    上级EntryEntity的唯一标识 key
     * @return
     */
    public EntryEntity addEntryEntity(String key, String displayName, String pkFieldName, String parentKey) {
        // The display name is wrapped in a LocaleString. A null parentKey marks a top-level entry
        // entity.
        EntryEntity entity = new EntryEntity();
        entity.setKey(key);
        entity.setParentKey(parentKey);
        entity.setName(new LocaleString(displayName));
        entity.setPkFieldName(pkFieldName);
        // Both collections are created lazily, so they stay null until the first entry entity is
        // added.
        if (entryEntityMap == null) entryEntityMap = new LinkedHashMap<>(2);
        if (entityPKFieldKeys == null) entityPKFieldKeys = new LinkedList<>();
        // A repeated key replaces the stored entity, but its primary-key name is appended again.
        entryEntityMap.put(key, entity);
        entityPKFieldKeys.add(pkFieldName);
        return entity;
    }

    /**
     * 获取扩展字段实体
     *
     * @param key   EntryEntity的唯一标识 key
     * @return
     */
    public EntryEntity getEntryEntity(String key) {
        // Returns null both when no entry entity was ever added and when the key is unknown.
        return entryEntityMap == null ? null : entryEntityMap.get(key);
    }

    /**
     * 删除扩展字段实体
     *
     * @param key   EntryEntity的唯一标识 key
     * @return
     */
    public EntryEntity deleteEntryEntity(String key) {
        // Removes only the entity. Its primary-key name stays in entityPKFieldKeys and keeps
        // leading the column order.
        return entryEntityMap == null ? null : entryEntityMap.remove(key);
    }

    /**
     * 添加QingField中的hierarchyField, 默认添加：ID、父ID、名称 三个子Field字段 及 HierarchyDimension
     *
     * @param prop
     * @param hierarchyNecessary
     */
    public ParentChildDimensionEx addQingHierarchyField(IDataEntityProperty prop, ParentChildDimension.Necessary hierarchyNecessary) {
        // The property must be non-null and have a display name, because both are dereferenced.
        // Fields added here carry no owning entity.
        String fieldName = prop.getName();
        String displayName = prop.getDisplayName().toString();
        String result[] = new String[HierarchyField_Suffix.length];
        int i = 0;
        for (String[] suffix : HierarchyField_Suffix) {
            // The suffixes are appended to the name. For property "org" named "组织", this adds
            // dimension fields org_id ("组织_ID", Int), org_parentId ("组织_父ID", Int) and
            // org_displayName ("组织_名称", String).
            result[i] = this.addTableField(fieldName + suffix[0], displayName + suffix[1],
                    i > 1 ? QingFieldType.String : QingFieldType.Int, false).getKey();
            i++;
        }
        // The name field serves as both display and sort field, so the group member set ends up
        // with three keys. RootRepresented is used when no necessity is given.
        return this.addParentChildDimension(fieldName, displayName, result[0], result[1], result[2], result[2],
                hierarchyNecessary != null ? hierarchyNecessary : ParentChildDimension.Necessary.RootRepresented);
    }

    public ParentChildDimensionEx addQingHierarchyField(IDataEntityProperty prop) {
        return addQingHierarchyField(prop, null);
    }

    /**
     * 添加QingField中的hierarchyField, 默认添加：ID、父ID、名称 三个子Field字段 及 HierarchyDimension
     *
     * @param qingField
     * @param hierarchyNecessary
     */
    public ParentChildDimensionEx addQingHierarchyField(Field qingField, ParentChildDimension.Necessary hierarchyNecessary) {
        // The StringBuilder message is only built when info logging is on.
        if (logger.isInfoEnabled()) {
            StringBuilder logMsg = new StringBuilder("层级字段").append(qingField.getKey()).append("  ---  ").append(qingField.getName());
            logger.info(logMsg.toString());
        }
        String fieldName = qingField.getKey();
        String displayName = qingField.getName().toString();
        String result[] = new String[HierarchyField_Suffix.length];
        int i = 0;
        for (String[] suffix : HierarchyField_Suffix) {
            // Unlike the property overload, each generated field inherits the source field's
            // entity. This lets validateQingFieldEntryEntity match it to a registered entry
            // entity. The source field itself is left in place.
            result[i] = this.addTableField(fieldName + suffix[0], displayName + suffix[1],
                    i > 1 ? QingFieldType.String : QingFieldType.Int, false, qingField.getEntity(), false).getKey();
            i++;
        }
        // Defaults are the same as in the property overload: the name field drives display and
        // sorting, and necessity falls back to RootRepresented.
        return this.addParentChildDimension(fieldName, displayName, result[0], result[1], result[2], result[2],
                hierarchyNecessary != null ? hierarchyNecessary : ParentChildDimension.Necessary.RootRepresented);
    }

    public ParentChildDimensionEx addQingHierarchyField(Field qingField) {
        return addQingHierarchyField(qingField, null);
    }

    /**
     * 添加自定义父子维度字段标识
     *
     * @param key
     * @param displayName
     * @param idFieldKey
     * @param parentIdFieldKey
     * @param necessary
     * @return
     */
    public ParentChildDimensionEx addParentChildDimension(String key, String displayName, String idFieldKey,
                                                          String parentIdFieldKey, String defaultDisplayNameKey, String sortAccordingFieldKey,
                                                          ParentChildDimension.Necessary necessary) {
        // The map is created before the argument checks, so a failed call still leaves an empty
        // map behind.
        if (parentChildDimensionMap == null) parentChildDimensionMap = new LinkedHashMap<>(10);

        // Only the key is checked here. Missing field keys are caught by getQingField, which
        // throws for any key not in qingFieldMap.
        if (StringUtils.isEmpty(key))
            throw new KDBizException(new IllegalArgumentException(), new ErrorCode("", "key为 null"));
        Field idField = getQingField(idFieldKey);
        if (idField == null)
            throw new KDBizException(new IllegalArgumentException(), new ErrorCode("", key + "对应的idField为 null"));
        Field parentField = getQingField(parentIdFieldKey);
        if (parentField == null)
            throw new KDBizException(new IllegalArgumentException(), new ErrorCode("", key + "对应的parentField为 null"));
        //分组的维度成员字段
        Set<String> dimFieldKeyList = new LinkedHashSet<>();

        // The constructor repeats the non-null and non-empty checks on the resolved fields and the
        // key.
        ParentChildDimensionEx dimLink = new ParentChildDimensionEx(key, displayName, idField, parentField);

        // The set keeps insertion order and drops duplicates, so a display key equal to the sort
        // key is listed once.
        dimFieldKeyList.add(idFieldKey);
        dimFieldKeyList.add(parentIdFieldKey);

        // A blank display key falls back to the ID field, and the ID field is not added to the set
        // a second time.
        if (StringUtils.isNotEmpty(defaultDisplayNameKey)) {
            dimLink.setDefaultDisplayName(getQingField(defaultDisplayNameKey));
            dimFieldKeyList.add(defaultDisplayNameKey);
        } else {
            dimLink.setDefaultDisplayName(getQingField(idFieldKey));
        }
        // A blank sort key also falls back to the ID field.
        if (StringUtils.isNotEmpty(sortAccordingFieldKey)) {
            dimLink.setSortAccording(getQingField(sortAccordingFieldKey));
            dimFieldKeyList.add(sortAccordingFieldKey);
        } else {
            dimLink.setSortAccording(getQingField(idFieldKey));
        }
        dimLink.setNecessary(necessary);

        // The same key is used in both maps, so a repeated call replaces the dimension and its
        // member set together.
        parentChildDimensionMap.put(key, dimLink);
        if (groupDimFieldKeys == null) {
            groupDimFieldKeys = new LinkedHashMap<>();
        }
        groupDimFieldKeys.put(key, dimFieldKeyList);

        return dimLink;
    }

    public ParentChildDimensionEx addParentChildDimension(String key, String displayName, String idFieldKey,
                                                          String parentIdFieldKey, ParentChildDimension.Necessary necessary) {
        return addParentChildDimension(key, displayName, idFieldKey, parentIdFieldKey, null, null, necessary);
    }

    /**
     * 获取所有字段，按 pk字段（如有）、维度（普通、分组、层级）、度量的升序输出
     *
     * @return
     */
    protected List<Field> getAllFields() {
        // Orders fields as primary keys, then dimensions, then measures. A key with no field
        // contributes a null entry.
        List<Field> result = new LinkedList<>();
        if (this.entityPKFieldKeys != null) {
            result.addAll(getFieldList(this.entityPKFieldKeys));
        }
        result.addAll(getDimFields());
        result.addAll(getMeasureFields());
        return result;
    }


    /**
     * 获取所有字段，按 定义顺序 的升序输出
     *
     * @return
     */
    protected List<Field> getAllFieldsOrderBy() {
        // The LinkedHashSet drops a field listed both as a primary key and in the map, so it
        // appears once, at the front. getFieldList returns the same instances that are in the map.
        Set<Field> result = new LinkedHashSet<>();
        if (this.entityPKFieldKeys != null) {
            result.addAll(getFieldList(entityPKFieldKeys));
        }
        result.addAll(qingFieldMap.values());
        return new LinkedList<>(result);
    }

    /**
     * Keeps the input order and yields null for any key without a field, so callers skip nulls.
     */
    protected List<Field> getFieldList(Collection<String> fieldKeys) {
        List<Field> fieldList = new LinkedList<>();
        for (String key : fieldKeys) {
            fieldList.add(qingFieldMap.get(key));
        }
        return fieldList;
    }

    public List<Field> getGroupDimFields() {
        List<Field> fields = new LinkedList<>();
        if (groupDimFieldKeys == null || groupDimFieldKeys.isEmpty())
            return fields;
        for (Map.Entry<String, Set<String>> en : groupDimFieldKeys.entrySet()) {
            fields.addAll(getFieldList(en.getValue()));
        }
        // This sets the hide flag on the shared Field objects, so it also changes the columns that
        // buildQingMeta emits.
        fields.forEach(f -> f.setHide(hideDimGroupChild));
        return fields;
    }

    public List<Field> getDimFields() {
        return getFieldList(dimFieldKeys);
    }

    public List<Field> getMeasureFields() {
        return getFieldList(measureFieldKeys);
    }

    /**
     * 定义EntryEntity的合理性判断
     *
     * @param entryEntity
     */
    protected void validateEntryEntity(EntryEntity entryEntity) {
        // A null entity is ignored.
        if (entryEntity == null) {
            return;
        }
        // A non-empty parent key must name an entry entity that is already registered.
        if (StringUtils.isNotEmpty(entryEntity.getParentKey())
                && !entryEntityMap.containsKey(entryEntity.getParentKey()))
            throw new KDBizException(String.format("定义的EntryEntity中引用了不存在的父EntryEntity: Key=%s; EntryEntity=[%s, %s]",
                    entryEntity.getParentKey(), entryEntity.getKey(), entryEntity.getName()));
        // The primary-key field name must be a registered field key.
        if (!qingFieldMap.containsKey(entryEntity.getPkFieldName()))
            throw new KDBizException(String.format("定义的EntryEntity中引用了不存在的PKQingField字段: Key=%s; EntryEntity=[%s, %s]",
                    entryEntity.getPkFieldName(), entryEntity.getKey(), entryEntity.getName()));
    }

    /**
     * 验证定义的EntryEntity与QingField之间的数据关系合理性
     */
    protected void validateQingFieldEntryEntity() {
        // When no entry entity exists, fields are not required to name an owning entity.
        if (entryEntityMap == null || entryEntityMap.isEmpty()) {
            return;
        }

        // 查找所有 QingField 可能的绑定EntryEntity Key
        Set<String> checkFieldKeyList = new HashSet<>();
        // The key set merges dimension keys, measure keys and all four field keys of every
        // parent-child dimension, so each key is checked once.
        if (dimFieldKeys != null && !dimFieldKeys.isEmpty()) checkFieldKeyList.addAll(dimFieldKeys);
        if (measureFieldKeys != null && !measureFieldKeys.isEmpty())
            checkFieldKeyList.addAll(measureFieldKeys);
        if (parentChildDimensionMap != null && !parentChildDimensionMap.isEmpty()) {
            for (ParentChildDimensionEx dimLink : parentChildDimensionMap.values()) {
                checkFieldKeyList.add(dimLink.getId().getKey());
                checkFieldKeyList.add(dimLink.getParentId().getKey());
                checkFieldKeyList.add(dimLink.getDefaultDisplayName().getKey());
                checkFieldKeyList.add(dimLink.getSortAccording().getKey());
            }
        }

        // Errors are collected instead of thrown one by one, so a single exception lists every
        // problem. Entries are numbered from 1, for example "1). [Key=x]...".
        int errorCnt = 0;
        Field field;
        StringBuilder errorMsg = new StringBuilder();
        for (String fieldKey : checkFieldKeyList) {
            // A key with no field is reported and checking moves on, because there is no entity to
            // inspect.
            if ((field = qingFieldMap.get(fieldKey)) == null) {
                errorMsg.append(String.format("%s). [Key=%s]没有找到对应的QingField定义%n", (errorCnt + 1), fieldKey));
                errorCnt++;
                continue;
            }
            String entityKey;
            // A field passes only when its entity is non-empty and registered in entryEntityMap.
            // Fields with no entity are reported with a null entity name.
            if (!StringUtils.isEmpty(entityKey = field.getEntity())
                    && entryEntityMap.containsKey(entityKey)) {
                continue;
            }
            errorMsg.append(String.format("%s). QingField[Key=%s, Name=%s]没有找到指定归属的实体对象[%s] %n",
                    (errorCnt + 1), field.getKey(), field.getName(), entityKey));
            errorCnt++;
        }

        if (errorCnt > 0) {
            throw new KDBizException(String.format("验证QingField与EntryEntity的关系发现异常: %s",
                    errorMsg.toString()));
        }
    }

    /**
     * 验证ParentChildDimension 相关 QingField 是否存在
     *
     * @param dimLink
     */
    protected void validateParentChildDimension(ParentChildDimension dimLink) {
        // A null dimension is ignored.
        if (dimLink == null) {
            return;
        }
        // The check fails if any one of the ID, parent, display or sort field keys is missing from
        // qingFieldMap.
        if (!qingFieldMap.containsKey(dimLink.getId().getKey())
                || !qingFieldMap.containsKey(dimLink.getParentId().getKey())
                || !qingFieldMap.containsKey(dimLink.getDefaultDisplayName().getKey())
                || !qingFieldMap.containsKey(dimLink.getSortAccording().getKey())) {
            throw new KDBizException(String.format(
                    "定义的ParentChildDimension中引用了不存在的QingField字段: [Name=%s, Alias=%s, Id=%s, ParentId=%s, DisplayName=%s, Sort=%s]",
                    dimLink.getName(),
                    dimLink.getAlias(),
                    dimLink.getId().getKey(),
                    dimLink.getParentId().getKey(),
                    dimLink.getDefaultDisplayName() != null ? dimLink.getDefaultDisplayName().getKey() : null,
                    dimLink.getSortAccording().getKey()));
        }
    }

    /**
     * <pre>
     * 是否合法检验
     * 1）检验 维度字段、度量字段 在 qingFieldMap中是否存在
     * 2）检验 EntityKey
     * 3）检验 HierarchyDimension
     * </pre>
     */
    public void validate() {
        // The checks run in a fixed order: dimension keys, measure keys, entry entities, then
        // parent-child dimensions. The first failure throws a KDBizException.
        if (!qingFieldMap.keySet().containsAll(dimFieldKeys))
            throw new KDBizException(String.format("定义的维度字段中存在不存在的QingField: 维度字段=%s, QingFields=%s", dimFieldKeys, qingFieldMap.keySet()));
        if (!qingFieldMap.keySet().containsAll(measureFieldKeys))
            throw new KDBizException(String.format("定义的度量字段中存在不存在的QingField: 度量字段=%s, QingFields=%s", measureFieldKeys, qingFieldMap.keySet()));
        // Each entry entity is checked on its own first; after that, the field-to-entity links are
        // checked as a whole.
        if (entryEntityMap != null && !entryEntityMap.isEmpty()) {
            for (EntryEntity en : entryEntityMap.values()) {
                validateEntryEntity(en);
            }
            validateQingFieldEntryEntity();
        }
        if (parentChildDimensionMap != null && !parentChildDimensionMap.isEmpty()) {
            for (ParentChildDimensionEx dimLink : parentChildDimensionMap.values()) {
                // The check runs on a freshly converted dimension, so it sees exactly what
                // buildQingMeta would add.
                validateParentChildDimension(dimLink.toParentChildDimension());
            }
        }
    }

    /**
     * Null list elements are skipped. Each remaining field goes through addTableField, so a
     * repeated key overwrites the field and lists its key again.
     */
    protected QingAPITableBuilder addFieldList(List<Field> fieldList, Boolean asMeasure) {
        if (fieldList == null || fieldList.isEmpty()) {
            return this;
        }
        for (Field f : fieldList) {
            if (f == null) continue;
            addTableField(f, asMeasure);
        }
        return this;
    }

    // ---------------------------------------
    // getter and setter
    // ---------------------------------------

    public QingAPITableBuilder setDimFields(List<Field> dimFields) {
        // Appends the given fields as dimensions; fields registered earlier are kept.
        return addFieldList(dimFields, Boolean.FALSE);
    }

    /**
     * Appends the given fields as measures; fields registered earlier are kept.
     */
    public QingAPITableBuilder setMeasureFields(List<Field> measureFields) {
        return addFieldList(measureFields, Boolean.TRUE);
    }


    /**
     * Returns the builder's own map, so changes made through it affect later builds and
     * validation.
     */
    public Map<String, EntryEntity> getEntryEntityMap() {
        return entryEntityMap;
    }

    public void setEntryEntityMap(Map<String, EntryEntity> entryEntityMap) {
        this.entryEntityMap = entryEntityMap;
    }

    public Map<String, Field> getQingFieldMap() {
        return qingFieldMap;
    }

    /**
     * Replaces the whole field map. Keys already listed as dimensions, measures or primary keys
     * must exist in the new map, or validate or column building will not find them.
     */
    public void setQingFieldMap(Map<String, Field> qingFieldMap) {
        this.qingFieldMap = qingFieldMap;
    }

    public Map<String, ParentChildDimensionEx> getParentChildDimensionMap() {
        return parentChildDimensionMap;
    }

    public void setParentChildDimensionMap(Map<String, ParentChildDimensionEx> parentChildDimensionMap) {
        this.parentChildDimensionMap = parentChildDimensionMap;
    }

    public List<String> getDimFieldKeys() {
        return dimFieldKeys;
    }

    /**
     * Replaces the key list directly; validate later checks that every key exists in qingFieldMap.
     */
    public void setDimFieldKeys(List<String> dimFieldKeys) {
        this.dimFieldKeys = dimFieldKeys;
    }

    public List<String> getMeasureFieldKeys() {
        return measureFieldKeys;
    }

    public void setMeasureFieldKeys(List<String> measureFieldKeys) {
        this.measureFieldKeys = measureFieldKeys;
    }

    public List<String> getEntityPKFieldKeys() {
        return entityPKFieldKeys;
    }

    public void setEntityPKFieldKeys(List<String> entityPKFieldKeys) {
        this.entityPKFieldKeys = entityPKFieldKeys;
    }

    public Map<String, Set<String>> getGroupDimFieldKeys() {
        return groupDimFieldKeys;
    }

    public void setGroupDimFieldKeys(Map<String, Set<String>> groupDimFieldKeys) {
        this.groupDimFieldKeys = groupDimFieldKeys;
    }

    public boolean isHideDimGroupChild() {
        return hideDimGroupChild;
    }

    /**
     * Only takes effect when getGroupDimFields is called, which writes the flag onto every group
     * member field.
     */
    public void setHideDimGroupChild(boolean hideDimGroupChild) {
        this.hideDimGroupChild = hideDimGroupChild;
    }

    public List<String> getActualQueryFieldKeys() {
        return actualQueryFieldKeys;
    }

    public void setActualQueryFieldKeys(List<String> actualQueryFieldKeys) {
        this.actualQueryFieldKeys = actualQueryFieldKeys;
    }
}
