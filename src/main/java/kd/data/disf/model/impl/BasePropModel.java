/*
 * Holds a base-data record in the three inherited tuple slots: an id in the first, a number string
 * in the second and a name in the third, which may be a plain value or a LocaleString. Values come
 * either from a DynamicObject, read through loadFromDynamicObject using the property names id,
 * number and name, or from a serialized array through updateValueArray, which rebuilds a
 * LocaleString from a JSON object. getName turns the third slot into text, and the remaining
 * helpers pass lookups to IDataValueUtil and updates to IMutableArrayMap.
 */
package kd.data.disf.model.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.data.disf.model.IBasePropObject;
import kd.data.disf.model.IMutableArrayMap;
import kd.data.disf.utils.IDataValueUtil;

/**
 * 基础资料类,继承于<code>IDataBaseModel</code>
 *
 * <br>
 * Details : 基础资料类,包含ID,NUMBER,NAME三个值
 */
public class BasePropModel extends IDataBaseModel<Object, String, Object> implements IBasePropObject<Object> {

    private static final long serialVersionUID = -7763804434845422859L;

    /**
     * The record this model was last loaded from; kept out of fastjson and Jackson output.
     */
    @JSONField(serialize = false)
    @JsonIgnore
    private DynamicObject sourceDynamicObject;

    public BasePropModel() {
    }

    public BasePropModel(Object[] serializedObject) {
        super(serializedObject);
    }

    public BasePropModel(Object id, String number, Object name) {
        super(id, number, name);
    }

    public BasePropModel(JSONArray serializedObject) {
        super(serializedObject);
    }

    @Override
    public void loadFromDynamicObject(DynamicObject sourceDynamicObject, boolean fetchBaseValue) {
        // Stored before the fetches run and again after them, so the field holds the given source
        // even when it is null and both fetches are skipped.
        this.sourceDynamicObject = sourceDynamicObject;
        if (null != sourceDynamicObject) {
            // The id, number and name are filled first, then fetchValueFromDynamicObject reads any
            // further values.
            fetchBaseValueFromDynamicObject(sourceDynamicObject);
            fetchValueFromDynamicObject(sourceDynamicObject);
        }
        this.sourceDynamicObject = sourceDynamicObject;
    }

    @Override
    protected void fetchBaseValueFromDynamicObject(DynamicObject sourceDynamicObject) {
        // The name is read as an Object rather than a String, so a LocaleString name stays
        // localized until getName resolves it.
        this.v1 = getObject(sourceDynamicObject, getEntityPropName(1));
        this.v2 = getString(sourceDynamicObject, getEntityPropName(2));
        this.v3 = getObject(sourceDynamicObject, getEntityPropName(3));
    }

    @Override
    protected void updateValueArray(Object[] v) {
        this.v1 = v[v1Index];
        this.v2 = getString(v, v2Index);
        // A name serialized as a JSON object becomes a LocaleString again, with one item per key
        // and each value stringified; for example {"a":"x","b":"y"} gives two items. An empty JSON
        // object leaves the previous name in place.
        if (v[v3Index] instanceof JSONObject) {
            JSONObject jsonObj = (JSONObject) v[v3Index];
            if (jsonObj != null && !jsonObj.isEmpty()) {
                LocaleString val = new LocaleString();
                for (Map.Entry<String, Object> en : jsonObj.getInnerMap().entrySet()) {
                    val.setItem(en.getKey(), String.valueOf(en.getValue()));
                }
                this.v3 = val;
            }
        } else {
            this.v3 = getString(v, v3Index);
        }
    }

    @Override
    protected String getEntityPropName(int index) {
        // Maps value positions 1 to 3 onto the entity properties id, number and name; any other
        // position gives null.
        switch (index) {
            case 1:
                return "id";
            case 2:
                return "number";
            case 3:
                return "name";
            default:
                return null;
        }
    }

    @Override
    public String toString() {
        return "BasePropModel [id=" + this.v1 + ", number=" + this.v2 + ", name=" + this.v3 + "]";
    }

    protected <KEY, E> void updateMutableArrayElement(IMutableArrayMap<KEY, E> targetArray, KEY updateKey,
                                                      E updatedElement) {
        // Does nothing when the target array or the element is null; the key is passed on without
        // a check.
        if (null != targetArray && null != updatedElement) {
            targetArray.setValue(updateKey, updatedElement);
        }
        return;
    }

    protected BasePropModel getBasePropModel(DynamicObject sourceDynamicObject, String propertyName) {
        return IDataValueUtil.getBasePropModel(sourceDynamicObject, propertyName);
    }

    @SuppressWarnings("rawtypes")
    protected <T extends IDataBaseModel> List<T> getEntityObjectList(DynamicObject sourceDynamicObject,
                                                                     String entityName, Class<T> cls) {
        return IDataValueUtil.getEntityObjectList(sourceDynamicObject, entityName, cls);
    }

    @SuppressWarnings("rawtypes")
    protected <T extends IDataBaseModel> T[] getEntityObjectArray(DynamicObject sourceDynamicObject, String entityName,
                                                                  Class<T> cls) {
        return IDataValueUtil.getEntityObjectArray(sourceDynamicObject, entityName, cls);
    }

    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    public Object getId() {
        return this.v1;
    }

    public void setId(Object id) {
        this.v1 = id;
    }

    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    public String getNumber() {
        return this.v2;
    }

    public void setNum(String num) {
        this.v2 = num;
    }

    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    public String getName() {
        if (null == this.v3) {
            return null;
        }
        // A LocaleString yields its text for the current locale; any other value goes through
        // String.valueOf, so a name stored as 100 comes back as "100".
        if (this.v3 instanceof LocaleString) {
            return ((LocaleString) this.v3).getLocaleValue();
        }
        return String.valueOf(this.v3);
    }

    /**
     * Takes an Object so that either a plain string or a LocaleString can be stored.
     */
    public void setName(Object name) {
        this.v3 = name;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public DynamicObject getSourceDynamicObject() {
        return sourceDynamicObject;
    }

    public void setSourceDynamicObject(DynamicObject sourceDynamicObject) {
        this.sourceDynamicObject = sourceDynamicObject;
    }
}
