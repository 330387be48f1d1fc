/*
 * Builds, saves and removes metadata for customized forms on the kd.bos platform. A
 * CustomizedFormBuilderInfo carries the form number, name, business app id and model type, and
 * initializedNewCustomizedFormMeta fills it with form and entity metadata, either loaded by number
 * or created from a template. Callers then add fields and layout entries through the helpers here,
 * and save through saveEntityMetaDataAndCreateTable, which also creates the indexes listed on the
 * info against table "t_" plus the form number. checkDesignerDataSaveResult reads the save map,
 * and deleteForm drops the physical tables before deleting the stored form metadata.
 */
package kd.data.disf.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.Uuid8;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.designer.dao.DesignerData;
import kd.bos.designer.dao.FormTemplateFactory;
import kd.bos.designer.dao.IFormTemplate;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.isv.ISVService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.FieldsetPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 定制化(可用于动态表单)
 * 清除定制的动态表单(表单模型，元数据信息，CustomizedFormBuilderInfo定制表单信息对象不会清除)
 * 清除的内容包括：
 * 清除前确保以下内容已经确认的
 * 1.表单编码
 * 2.表单分布式数据库路由
 *
 */
public class CustomizedDynamicFormBuilderUtil {

    /**
     * Used by index creation and form deletion to log failures and drop results.
     */
    private final static Log logger = LogFactory.getLog(CustomizedDynamicFormBuilderUtil.class);

    /**
     * Requires a non-null info with non-null formNumber and bizAppId, otherwise
     * IllegalArgumentException. The template is created and stored on the info in every branch,
     * even when existing metadata gets loaded, and the same info instance is returned.
     */
    public static CustomizedFormBuilderInfo initializedNewCustomizedFormMeta(CustomizedFormBuilderInfo formBuilderInfo) {
        if (formBuilderInfo == null) {
            throw new IllegalArgumentException("CustomizedFormBuilderInfo Cannot be Null!");
        }
        if (formBuilderInfo.formNumber == null || formBuilderInfo.bizAppId == null) {
            throw new IllegalArgumentException("Form Number or BizAppID is Null!");
        }
        //创建表单模型
        IFormTemplate formTemplate = formBuilderInfo.formTemplate = FormTemplateFactory.createTemplate(formBuilderInfo.formModelType);
        FormMetadata _formMeta;
        EntityMetadata _entityMeta;
        //创建表单元数据信息
        if (MetadataDao.checkNumber(formBuilderInfo.formNumber)) {
            if (!loadFormModelMeta(formBuilderInfo)) {
                // One display name is shared by the form, the entity and the main entity.
                LocaleString _formDisplayName = new LocaleString(formBuilderInfo.formName);
                //初始化表单元数据
                _formMeta = formBuilderInfo.formMeta = formTemplate.getFormMetadata();
                _formMeta.setBizappId(formBuilderInfo.bizAppId);
                _formMeta.setKey(formBuilderInfo.formNumber);
                _formMeta.setName(_formDisplayName);
                _formMeta.setIsv(ISVService.getISVInfo().getId());
                _formMeta.setDevType("0");

                //初始化实体元数据
                _entityMeta = formBuilderInfo.entityMeta = formTemplate.getEntityMetadata();
                _entityMeta.setBizappId(formBuilderInfo.bizAppId);
                _entityMeta.setEnabled(true);
                // The entity reuses the form's id, and the main entity reuses it in turn, so all
                // three share one id.
                _entityMeta.setId(_formMeta.getId());
                _entityMeta.setKey(formBuilderInfo.formNumber);
                _entityMeta.setName(_formDisplayName);
                //初始化主实体
                MainEntity _mainEntity = _entityMeta.getRootEntity();
                _mainEntity.setId(_entityMeta.getId());
                _mainEntity.setKey(formBuilderInfo.formNumber);
                // For form number "abc" the table becomes "t_abc", the same name createTableIndexs
                // later builds its indexes on.
                _mainEntity.setTableName("t_" + formBuilderInfo.formNumber);
                _mainEntity.setName(_formDisplayName);
                // bizAppId is already known to be non-null, so this only skips an empty id; the
                // route is read from the app's "dbroute" and kept on the info for later index
                // creation, and is left untouched when skipped.
                if (StringUtils.isNotEmpty(formBuilderInfo.bizAppId)) {
                    DynamicObject _bizapp = BusinessDataServiceHelper.loadSingle(formBuilderInfo.bizAppId, "bos_devportal_bizapp");
                    formBuilderInfo.dbRoute = _bizapp.getString("dbroute");
                    _mainEntity.setdbRoute(formBuilderInfo.dbRoute);
                }
                _formMeta.createIndex();
                _entityMeta.createIndex();
                // Points the form at its own id, which is also the entity id set above.
                _formMeta.setEntityId(_formMeta.getId());
            } else {
                // On the loaded path the route comes from the main entity that loadFormModelMeta
                // stored on the info.
                formBuilderInfo.dbRoute = formBuilderInfo.mainEntity.getdbRoute();
                _formMeta = formBuilderInfo.formMeta;
                _entityMeta = formBuilderInfo.entityMeta;
            }
        } else {
            // Same initialization as the new-metadata path above, used when checkNumber is false.
            LocaleString _formDisplayName = new LocaleString(formBuilderInfo.formName);
            //初始化表单元数据
            _formMeta = formBuilderInfo.formMeta = formTemplate.getFormMetadata();
            _formMeta.setBizappId(formBuilderInfo.bizAppId);
            _formMeta.setKey(formBuilderInfo.formNumber);
            _formMeta.setName(_formDisplayName);
            _formMeta.setIsv(ISVService.getISVInfo().getId());
            _formMeta.setDevType("0");

            //初始化实体元数据
            _entityMeta = formBuilderInfo.entityMeta = formTemplate.getEntityMetadata();
            _entityMeta.setBizappId(formBuilderInfo.bizAppId);
            _entityMeta.setEnabled(true);
            _entityMeta.setId(_formMeta.getId());
            _entityMeta.setKey(formBuilderInfo.formNumber);
            _entityMeta.setName(_formDisplayName);
            //初始化主实体
            MainEntity _mainEntity = _entityMeta.getRootEntity();
            _mainEntity.setId(_entityMeta.getId());
            _mainEntity.setKey(formBuilderInfo.formNumber);
            _mainEntity.setTableName("t_" + formBuilderInfo.formNumber);
            _mainEntity.setName(_formDisplayName);
            if (StringUtils.isNotEmpty(formBuilderInfo.bizAppId)) {
                DynamicObject _bizapp = BusinessDataServiceHelper.loadSingle(formBuilderInfo.bizAppId, "bos_devportal_bizapp");
                formBuilderInfo.dbRoute = _bizapp.getString("dbroute");
                _mainEntity.setdbRoute(formBuilderInfo.dbRoute);
            }
            _formMeta.createIndex();
            _entityMeta.createIndex();
            _formMeta.setEntityId(_formMeta.getId());
        }

        //绑定表单和实体元数据
        _formMeta.bindEntityMetadata(_entityMeta);
        return formBuilderInfo;
    }

    /**
     * Shortcut that builds a new info and runs the initialization on it, with the same argument
     * checks.
     */
    public static CustomizedFormBuilderInfo createCustomizedFormBuilderInfo(String formNumber, String formName, String bizAppId, String formModelType) {
        return initializedNewCustomizedFormMeta(new CustomizedFormBuilderInfo(formNumber, formName, bizAppId, formModelType));
    }

    /**
     * 加载表单元数据
     *
     * @param formBuilderInfo CustomizedFormBuilderInfo 实例
     * @return 加载成功返回true，否则返回false，同时形参formBuilderInfo的EntityMeta,FormMetadata属性会完成赋值
     */
    public static boolean loadFormModelMeta(CustomizedFormBuilderInfo formBuilderInfo) {
        // Any exception, including a lookup that finds nothing or a null entity causing an
        // exception at getRootEntity, gives false. Fields assigned before the failure keep their
        // values; initializedNewCustomizedFormMeta then overwrites formMeta and entityMeta on that
        // path.
        boolean result = true;
        try {
            // The one id found for the entity category is used to read both the entity and the
            // form metadata.
            String metaid = MetadataDao.getIdByNumber(formBuilderInfo.formNumber, MetaCategory.Entity);
            formBuilderInfo.entityMeta = (EntityMetadata) MetadataDao.readMeta(metaid, MetaCategory.Entity);
            formBuilderInfo.formMeta = (FormMetadata) MetadataDao.readMeta(metaid, MetaCategory.Form);
            formBuilderInfo.mainEntity = formBuilderInfo.entityMeta.getRootEntity();
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }

    //<editor-fold defaultstate="collapsed" desc="分隔数组实现">
    protected static String arrayToString(Object[] srcArray, boolean skipEmpty, char delimiter) {
        // Each kept element is written with a leading delimiter and substring(1) drops the first
        // one. For {"a", null, " b "} skipping nulls gives ",a,b" then "a,b"; without skipping
        // gives "a,,b". An empty array, or one whose elements are all skipped, leaves the buffer
        // empty and substring(1) throws StringIndexOutOfBoundsException.
        StringBuilder buf = new StringBuilder();
        String strBuf;
        for (Object obj : srcArray) {
            if (obj == null) {
                if (skipEmpty) {
                    continue;
                }
                strBuf = "";
            } else {
                strBuf = obj.toString().trim();
            }
            buf.append(delimiter)
                    .append(strBuf);
        }
        return buf.toString().substring(1);
    }

    /**
     * Skips null elements and joins with commas.
     */
    protected static String arrayToString(Object[] srcArray) {
        return arrayToString(srcArray, true, ',');
    }
    //</editor-fold>

    /**
     * @param dbRouterKey -数据库路由键
     * @param indexName   -新索引名称
     * @param tableName   -表名
     * @param fields      -索引字段
     * @return 0 -创建索引不成功（可能索引已经存在，可根据返回码为0进行判断） 1-创建成功； -1 表示参数为空
     */
    public static int createTableIndex(String dbRouterKey, String indexName, String tableName, String... fields) {
        // Returns -1 for any null argument or an empty field list, before any database access.
        if (dbRouterKey == null || indexName == null || tableName == null
                || fields == null || fields.length < 1) {
            return -1;
        }
        DBRoute dbRoute = DBRoute.of(dbRouterKey);
        // An index with this name already on the table gives 0 without executing anything.
        boolean exitsIndex = DB.exitsIndex(dbRoute, tableName, indexName);
        if (exitsIndex) {
            return 0;
        }
        // For index "idx_a", table "t_x" and fields {"fa", "fb"} the statement is "create index
        // idx_a on t_x (fa,fb);".
        DB.execute(dbRoute, String.format("create index %s on %s (%s);",
                indexName, tableName, arrayToString(fields)));
        return 1;
    }

    /**
     * 调用DesignerData创建元数据
     *
     * @param formBuilderInfo CustomizedFormBuilderInfo 实例
     * @return 调用DesignerData创建元数据得到的返回结果
     */
    public static Map<String, Object> saveEntityMetaDataAndCreateTable(CustomizedFormBuilderInfo formBuilderInfo) {
        // Indexes are built only when the save map reports success. An index failure is appended
        // as an ErrorInfo to the "errors" list, created if absent, while "success" stays true; a
        // null map from the save is returned as is.
        Map<String, Object> saveResult = new DesignerData().save(formBuilderInfo.buildFormDesignerDataMap());
        if (saveResult != null && (Boolean) saveResult.getOrDefault("success", Boolean.FALSE)) {
            ErrorInfo indexError = createTableIndexs(formBuilderInfo);
            if (indexError != null) {
                ((List<ErrorInfo>) saveResult.computeIfAbsent("errors", n -> new LinkedList<>())).add(indexError);
            }
        }
        return saveResult;
    }

    public static ErrorInfo createTableIndexs(CustomizedFormBuilderInfo formBuilderInfo) {
        // Each map entry is index name to column text, and the value goes in as a single field, so
        // a value such as "fa,fb" yields a two-column index. A null or empty map, or only empty
        // values, returns null. The first exception stops the loop, leaving already created
        // indexes in place, and is returned as an ErrorInfo instead of thrown.
        if (formBuilderInfo.getTableIndexMap() != null && !formBuilderInfo.getTableIndexMap().isEmpty()) {
            try {
                // Must match the table name given to the main entity during initialization.
                String tableName = "t_" + formBuilderInfo.getFormNumber();
                for (Map.Entry<String, String> entry : formBuilderInfo.getTableIndexMap().entrySet()) {
                    if (StringUtils.isEmpty(entry.getValue())) {
                        continue;
                    }
                    // Uses the route stored on the info by initialization; the int result is not
                    // checked, so an existing index or a null route is skipped silently.
                    createTableIndex(formBuilderInfo.dbRoute, entry.getKey(), tableName, entry.getValue());
                }
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                return new ErrorInfo("创建索引失败: " + e.getMessage());
            }
        }
        return null;
    }


    /**
     * A missing "success" entry counts as false. Only when the save failed, throwException is set
     * and errors exist is an exception built: each non-null error adds one formatted line, and the
     * exception's code type comes from the final list element. When that final element is null
     * nothing is thrown and false is returned.
     */
    public static boolean checkDesignerDataSaveResult(Map<String, Object> saveResult, boolean throwException) {
        boolean saveStatus = (Boolean) saveResult.getOrDefault("success", Boolean.FALSE);
        if (!saveStatus) {
            List<ErrorInfo> errInfos = (List<ErrorInfo>) saveResult.get("errors");
            if (errInfos != null && !errInfos.isEmpty() && throwException) {
                StringBuilder errBuffer = new StringBuilder();
                ErrorInfo lastError = null;
                for (ErrorInfo errInfo : errInfos) {
                    lastError = errInfo;
                    if (errInfo == null) continue;
                    errBuffer.append(String.format("Save Error! Type=%s, Level=%s, ItemId=%s, PropertyName=%s, ErrorMsg=%s",
                            errInfo.getType(), errInfo.getLevel(), errInfo.getItemId(), errInfo.getPropertyName(), errInfo.getError())).append('\n');
                }
                if (lastError != null) {
                    throw new KDException(new ErrorCode(lastError.getType(), errBuffer.toString()), new Object[]{errInfos});
                }
            }
        }
        return saveStatus;
    }

    /**
     * Non-throwing form: only reports the success flag.
     */
    public static boolean checkDesignerDataSaveResult(Map<String, Object> saveResult) {
        return checkDesignerDataSaveResult(saveResult, false);
    }


    /**
     * The panel gets a fresh short id, full width and no collapsing, placed under parentId.
     */
    public static FieldsetPanelAp creatFieldsetPanelAp(String parentId, String key, String title) {
        FieldsetPanelAp panel = new FieldsetPanelAp();

        panel.setId(Uuid8.generateShortUuid());
        panel.setKey(key);
        panel.setName(new LocaleString(title));
        panel.setParentId(parentId);
        panel.setWidth(new LocaleString("100%"));
        panel.setCollapsible(false);
        return panel;
    }

    /**
     * Same as the three-argument form with the default lock, plus the display order index.
     */
    public static void setFieldAp(FieldAp fieldAp, AbstractElement field, String panelid, int index) {
        setFieldAp(fieldAp, field, panelid);
        fieldAp.setIndex(index);
    }

    /**
     * The layout entry takes the element's id as both its own id and field id, so layout and field
     * share an id. The element must be a Field, or the cast throws ClassCastException.
     */
    public static void setFieldAp(FieldAp fieldAp, AbstractElement field, String panelid, String lockConfigString) {
        fieldAp.setId(field.getId());
        fieldAp.setFieldId(field.getId());
        fieldAp.setKey(field.getKey());
        fieldAp.setName(field.getName());
        fieldAp.setField((Field) field);
        fieldAp.setParentId(panelid);
        fieldAp.setLock(lockConfigString);
    }

    /**
     * Default lock string "submit,audit,edit".
     */
    public static void setFieldAp(FieldAp fieldAp, AbstractElement field, String panelid) {
        setFieldAp(fieldAp, field, panelid, "submit,audit,edit");
    }

    /**
     * The field is built through the type's no-arg constructor; any reflection failure returns
     * null and nothing is added to the entity. Only DecimalField types allow null, every field is
     * mandatory, and field number "amount" gets column "famount". A non-empty basePropEntityName
     * requires a BasedataField type, whose base entity id is looked up by that number and shown by
     * "name". The field is appended to entityMeta, but the returned FieldAp is not added to any
     * form metadata here.
     */
    public static FieldAp createBasePropFields(
            Class<? extends Field> fieldTypeClass, String fieldNumber, String fieldName,
            String basePropEntityName, String parentId, EntityMetadata entityMeta, String basePanelId, int fieldIndex
    ) {
        Field field;
        try {
            field = fieldTypeClass.newInstance();
        } catch (Exception ex) {
            return null;
        }
        field.setEnableNull(DecimalField.class.isAssignableFrom(fieldTypeClass));
        field.setId(Uuid8.generateShortUuid());
        field.setKey(fieldNumber);
        field.setFieldName("f" + fieldNumber);
        field.setName(new LocaleString(fieldName));
        field.setParentId(parentId);
        field.setEntityMetadata(entityMeta);
        field.setMustInput(true);
        if (StringUtils.isNotEmpty(basePropEntityName)) {
            ((BasedataField) field).setDisplayProp("name");
            ((BasedataField) field).setBaseEntityId(MetadataDao.getIdByNumber(basePropEntityName, MetaCategory.Entity));
        }
        field.setEntityMetadata(entityMeta);
        entityMeta.getItems().add(field);
        FieldAp fieldAp = new FieldAp();
        setFieldAp(fieldAp, field, basePanelId, fieldIndex);
        return fieldAp;
    }

    /**
     * Returns property names in the entity's order without duplicates. With no name and no type
     * filters every property is kept; otherwise a property must have a property type exactly in
     * the type set, when that set is non-empty, and a name in includePropNames, when that set is
     * non-empty. Name matching uses the original case and lowercasing is applied afterwards, so
     * {"Name"} with String.class yields "name" for a String property "Name".
     */
    public static Set<String> getEntityProperties(String entityNumber, Set<String> includePropNames,
                                                  boolean lowcase, Class... includePropDataTypes) {
        Set<String> resultList = new LinkedHashSet<>();
        Set<Class> dataTypeFilter = new HashSet<>();
        if (includePropDataTypes != null) {
            dataTypeFilter.addAll(Arrays.asList(includePropDataTypes));
        }
        boolean needPropNameFilter = includePropNames != null && !includePropNames.isEmpty();
        boolean needPropDataTypeFilter = !dataTypeFilter.isEmpty();
        boolean needAdd;
        String propNumber;
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        for (IDataEntityProperty prop : entityType.getProperties()) {
            propNumber = prop.getName();
            needAdd = false;
            if (!needPropNameFilter && !needPropDataTypeFilter) {
                needAdd = true;
            } else if (needAdd = !needPropDataTypeFilter || dataTypeFilter.contains(prop.getPropertyType())) {
                needAdd = !needPropNameFilter || includePropNames.contains(propNumber);
            }


            if (needAdd) {
                resultList.add(lowcase ? propNumber.toLowerCase() : propNumber);
            }
        }
        return resultList;
    }

    /**
     * Lowercases the returned names.
     */
    public static Set<String> getEntityProperties(String entityNumber, Set<String> includePropNames,
                                                  Class... includePropDataTypes) {
        return getEntityProperties(entityNumber, includePropNames, true, includePropDataTypes);
    }

    /**
     * Form design ids are read on the meta route before anything is dropped; a query failure is
     * logged and rethrown as a KDException with the SQL error code. With no entity type found no
     * table is dropped but the metadata is still deleted. Any failure while dropping is logged and
     * rethrown, so the metadata is then kept. Only the first form id found is deleted.
     */
    public static void deleteForm(String targetEntityNumber, boolean dropR3) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(targetEntityNumber);
        String sql = "SELECT FID FROM T_META_FORMDESIGN WHERE FNUMBER = ?";
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":FNUMBER", java.sql.Types.VARCHAR, targetEntityNumber);
        List<String> formPKs;
        try {
            formPKs = DB.query(DBRoute.meta, sql, params, rs -> {
                List<String> list = new ArrayList<>(1);
                while (rs.next()) {
                    list.add(rs.getString(1));
                }
                return list;
            });
        } catch (Exception e) {
            String msg = String.format("error:%s;  sql:%s", e.getMessage(), sql);
            logger.error(msg + "\n" + e.getMessage());
            throw new KDException(e, BosErrorCode.sQL, new Object[]{msg});
        }
        if (entityType != null) {
            try {
                boolean dropResult;
                if (dropR3) {
                    try {
                        //只检测
                        dropResult = DB.execute(DBRoute.of(entityType.getDBRouteKey()), String.format("select 1 from %s_r3;", entityType.getAlias()));
                    } catch (Exception e) {
                        // A failing probe is taken to mean the "_r3" table is absent, so no drop
                        // is attempted for it.
                        dropResult = false;
                    }
                    if (dropResult) {
                        dropResult = !DB.execute(DBRoute.of(entityType.getDBRouteKey()), String.format("drop table %s_r3;", entityType.getAlias()));
                        logger.info(String.format("drop table %s_r3; Result = %s", entityType.getAlias(), dropResult));
                    }
                }
                // The main table named by the entity alias is dropped whether or not dropR3 was
                // requested.
                dropResult = !DB.execute(DBRoute.of(entityType.getDBRouteKey()), String.format("drop table %s;", entityType.getAlias()));
                logger.info(String.format("drop table %s; Result = %s", entityType.getAlias(), dropResult));
            } catch (Throwable ex) {
                logger.error(ex.getMessage(), ex);
                throw ex;
            }
        }
        if (formPKs != null && !formPKs.isEmpty()) {
            deleteForm(formPKs.get(0));
        }
    }

    /**
     * Runs inside a required transaction that try-with-resources closes. The form's masterid and
     * type are read before the delete call; for type "2" the runtime metadata of its master form
     * is cleared and rebuilt from the master id. Failures there are logged and rethrown.
     */
    private static void deleteForm(String formId) {
        try (TXHandle tx = TX.required("fsa/data/deleteForm")) {
            DynamicObject pageObject = BusinessDataServiceHelper.loadSingleFromCache(formId, "bos_formmeta", "masterid,type");
            MetadataDao.delFormMetadata(formId);
            try {
                List<String> formIdList = new ArrayList<>();
                String devType = pageObject.getString("type");
                if ("2".equals(devType)) {
                    formId = pageObject.getString("masterid");
                    formIdList.add(formId);
                    MetadataDao.clearSubRuntimeMeta(formIdList);
                    MetadataDao.rebuildRuntimeMetaById(formId);
                }
            } catch (Exception e) {
                logger.error("deleteForm：" + e.getMessage());
                throw e;
            }
        }
    }

}
