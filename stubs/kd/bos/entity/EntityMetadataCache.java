/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.entity.EntityMetadataCache:
 * the runtime entity types, built from the entity metadata that the metadata store holds: the primary key "id" in column fid, and one property per field in its column.
 */
package kd.bos.entity;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.BigIntField;
import kd.bos.metadata.entity.commonfield.DateField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.IntegerField;

public class EntityMetadataCache {

	/**
	 * The entity type, or null for an unknown entity.
	 */
	public static MainEntityType getDataEntityType(String entityName) {
		String id = MetadataDao.getIdByNumber(entityName, MetaCategory.Entity);
		EntityMetadata meta = id == null ? null : (EntityMetadata) MetadataDao.readMeta(id, MetaCategory.Entity);
		if (meta == null) {
			return null;
		}
		MainEntityType type = new MainEntityType(entityName);
		type.setAlias(meta.getRootEntity().getTableName());
		type.setDBRouteKey(meta.getRootEntity().getdbRoute());
		DynamicProperty pk = new DynamicProperty("id", Long.class);
		pk.setAlias("fid");
		type.addProperty(pk);
		for (AbstractElement item : meta.getItems()) {
			if (item instanceof Field) {
				Field field = (Field) item;
				DynamicProperty prop = field instanceof BasedataField ? new BasedataProp()
						: new DynamicProperty(null, javaType(field));
				prop.setName(field.getKey());
				prop.setAlias(field.getFieldName());
				prop.setDisplayName(field.getName());
				type.addProperty(prop);
			}
		}
		return type;
	}

	private static Class<?> javaType(Field field) {
		if (field instanceof IntegerField) {
			return Integer.class;
		} else if (field instanceof BigIntField) {
			return Long.class;
		} else if (field instanceof DecimalField) {
			return BigDecimal.class;
		} else if (field instanceof DateField) {
			return Date.class;
		}
		return String.class;
	}
}
