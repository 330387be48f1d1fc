/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.BusinessDataServiceHelper:
 * loads whole entity objects by primary key from an in-memory store kept by entity name,
 * which the caller fills with save() and empties with delete().
 */
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class BusinessDataServiceHelper {

	private static final Map<String, Map<Object, DynamicObject>> STORE = new ConcurrentHashMap<>();

	public static void save(DynamicObject dataEntity) {
		STORE.computeIfAbsent(dataEntity.getDynamicObjectType().getName(), k -> new ConcurrentHashMap<>())
				.put(dataEntity.getPkValue(), dataEntity);
	}

	public static void delete(Object pk, String entityName) {
		STORE.getOrDefault(entityName, new HashMap<>()).remove(pk);
	}

	public static DynamicObject loadSingle(Object pk, String entityName) {
		return STORE.getOrDefault(entityName, new HashMap<>()).get(pk);
	}

	public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
		return loadSingle(pk, entityName);
	}

	public static DynamicObject loadSingleFromCache(Object pk, DynamicObjectType type) {
		return loadSingle(pk, type.getName());
	}

	public static Map<Object, DynamicObject> loadFromCache(Object[] pks, String entityName) {
		Map<Object, DynamicObject> result = new HashMap<>();
		for (Object pk : pks) {
			DynamicObject obj = loadSingle(pk, entityName);
			if (obj != null) {
				result.put(pk, obj);
			}
		}
		return result;
	}
}
