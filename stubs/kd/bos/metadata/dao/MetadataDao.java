/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.dao.MetadataDao:
 * the metadata store, here in memory: the entity and form metadata saved by DesignerData, by id and by number;
 * deleting a form also removes its bos_formmeta object from the business data store.
 */
package kd.bos.metadata.dao;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class MetadataDao {

	private static final Map<String, String> IDS = new ConcurrentHashMap<>();

	private static final Map<String, AbstractElement> ENTITIES = new ConcurrentHashMap<>();

	private static final Map<String, AbstractElement> FORMS = new ConcurrentHashMap<>();

	public static void save(EntityMetadata entityMeta, FormMetadata formMeta) {
		IDS.put(entityMeta.getKey(), entityMeta.getId());
		ENTITIES.put(entityMeta.getId(), entityMeta);
		FORMS.put(entityMeta.getId(), formMeta);
	}

	/**
	 * True when the number is taken.
	 */
	public static boolean checkNumber(String number) {
		return IDS.containsKey(number);
	}

	public static String getIdByNumber(String number, MetaCategory category) {
		return IDS.get(number);
	}

	public static AbstractElement readMeta(String id, MetaCategory category) {
		return (category == MetaCategory.Entity ? ENTITIES : FORMS).get(id);
	}

	public static void delFormMetadata(String id) {
		ENTITIES.remove(id);
		FORMS.remove(id);
		IDS.values().remove(id);
		BusinessDataServiceHelper.delete(id, "bos_formmeta");
		DB.execute(DBRoute.meta, "DELETE FROM T_META_FORMDESIGN WHERE FID = '" + id + "'");
	}

	/**
	 * Runtime metadata is read from the same store here, so there is nothing to clear.
	 */
	public static void clearSubRuntimeMeta(List<String> ids) {
	}

	/**
	 * Runtime metadata is read from the same store here, so there is nothing to rebuild.
	 */
	public static void rebuildRuntimeMetaById(String id) {
	}
}
