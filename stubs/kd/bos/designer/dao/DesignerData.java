/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.designer.dao.DesignerData:
 * the metadata designer's save: keeps the metadata in the metadata store, creates the entity's table in its route's H2 database, records the form in T_META_FORMDESIGN of the meta route, and puts its bos_formmeta object into the business data store.
 */
package kd.bos.designer.dao;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DesignerData {

	@SuppressWarnings("unchecked")
	public Map<String, Object> save(Map<String, Object> designerData) {
		EntityMetadata entityMeta = (EntityMetadata) ((Map<String, Object>) designerData.get("entitymeta")).get("meta");
		FormMetadata formMeta = (FormMetadata) ((Map<String, Object>) designerData.get("formmeta")).get("meta");
		Map<String, Object> result = new HashMap<>();
		List<ErrorInfo> errors = new ArrayList<>();
		result.put("errors", errors);
		try {
			MetadataDao.save(entityMeta, formMeta);
			MainEntityType type = EntityMetadataCache.getDataEntityType(entityMeta.getKey());
			StringBuilder columns = new StringBuilder();
			for (IDataEntityProperty prop : type.getProperties()) {
				columns.append(columns.length() > 0 ? ", " : "").append(((DynamicProperty) prop).getAlias()).append(' ')
						.append(sqlType(prop.getPropertyType())).append(prop == type.getPrimaryKey() ? " PRIMARY KEY" : "");
			}
			DB.execute(DBRoute.of(type.getDBRouteKey()),
					String.format("CREATE TABLE IF NOT EXISTS %s (%s)", type.getAlias(), columns));
			DB.execute(DBRoute.meta, "CREATE TABLE IF NOT EXISTS T_META_FORMDESIGN (FID VARCHAR(64) PRIMARY KEY, FNUMBER VARCHAR(200))");
			DB.execute(DBRoute.meta, String.format("MERGE INTO T_META_FORMDESIGN (FID, FNUMBER) KEY (FID) VALUES ('%s', '%s')",
					formMeta.getId(), entityMeta.getKey()));
			DynamicObject formMetaObject = new DynamicObject(new DynamicObjectType("bos_formmeta"));
			formMetaObject.set("id", formMeta.getId());
			formMetaObject.set("type", formMeta.getDevType());
			formMetaObject.set("masterid", formMeta.getId());
			BusinessDataServiceHelper.save(formMetaObject);
			result.put("success", Boolean.TRUE);
		} catch (RuntimeException e) {
			errors.add(new ErrorInfo(e.getMessage()));
			result.put("success", Boolean.FALSE);
		}
		return result;
	}

	private static String sqlType(Class<?> javaType) {
		if (javaType == Integer.class) {
			return "INT";
		} else if (javaType == BigDecimal.class) {
			return "DECIMAL(23, 10)";
		} else if (javaType == Date.class) {
			return "TIMESTAMP";
		} else if (javaType == String.class) {
			return "VARCHAR(255)";
		}
		return "BIGINT";
	}
}
