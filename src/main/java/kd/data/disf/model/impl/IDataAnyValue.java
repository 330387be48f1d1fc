/*
 * Carries one typed value as a three-value tuple: a DataValueTypeEnum in the first slot, the value
 * itself in the second and an optional referenced entity name in the third. When serialized, the
 * type is written as its byte code; when read back, that code decides whether the second slot is
 * decoded as an Integer, Date, Double, String, BasePropModel or long array. setValue makes the
 * same type choice when a value is set, converting the value with ObjectConverter.
 */
package kd.data.disf.model.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Arrays;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ObjectConverter;
import kd.data.disf.enums.DataValueTypeEnum;
import kd.data.disf.utils.IDataJsonUtil;
import kd.data.disf.utils.IDataValueUtil;

public class IDataAnyValue extends IDataBaseModel<DataValueTypeEnum, Object, String> {

    private static final long serialVersionUID = 3600593980076750556L;

    public IDataAnyValue() {
        super();
    }

    public IDataAnyValue(Object[] serializedObject) {
        super(serializedObject);
    }

    public IDataAnyValue(DynamicObject sourceDynamicObject) {
        // Fills the tuple from the DynamicObject right away through the inherited loader.
        loadFromDynamicObject(sourceDynamicObject);
    }

    public IDataAnyValue(DataValueTypeEnum dataType, Object value, String refEntityName) {
        super(dataType, value, refEntityName);
    }

    public IDataAnyValue(DataValueTypeEnum dataType, Object value) {
        super(dataType, value, null);
    }

    public IDataAnyValue(JSONArray serializedObject) {
        super(serializedObject);
    }

    @Override
    protected void fetchBaseValueFromDynamicObject(DynamicObject sourceDynamicObject) {
        // The stored type is read as a byte and mapped back to its enum constant.
        this.v1 = DataValueTypeEnum.getEnum(getByte(sourceDynamicObject, getEntityPropName(0)));
        this.v2 = getObject(sourceDynamicObject, getEntityPropName(1));
        this.v3 = getString(sourceDynamicObject, getEntityPropName(2));
    }

    @Override
    protected Object[] appendSerializedArray(Object[] targetArray) {
        // The enum is written as its byte code rather than as the constant, which matches the
        // getByte read in updateValueArray.
        targetArray[v1Index] = getByteCodeEnumCode(this.v1);
        targetArray[v2Index] = this.v2;
        targetArray[v3Index] = this.v3;
        return targetArray;
    }

    @Override
    protected void updateValueArray(Object[] v) {
        this.v1 = DataValueTypeEnum.getEnum(getByte(v, v1Index));
        // The reference name is restored before the value; when the type code maps to no constant,
        // v2 is left as it was.
        this.v3 = getString(v, v3Index);
        if (null != this.v1) {
            switch (this.v1) {
                case Int:
                    this.v2 = IDataValueUtil.getInteger(v, v2Index);
                    break;
                case Date:
                    this.v2 = IDataValueUtil.getDate(v, v2Index);
                    break;
                case Double:
                    this.v2 = IDataValueUtil.getDouble(v, v2Index);
                    break;
                case String:
                    this.v2 = IDataValueUtil.getString(v, v2Index);
                    break;
                case BaseProp: {
                    BasePropModel baseProp = null;
                    // A BaseProp slot whose text passes the JSON check with key "v" is first read
                    // as a BasePropModel; if the check fails or the read gives null, the slot is
                    // read as a long array instead.
                    if (IDataJsonUtil.isJSonFormat(String.valueOf(v[v2Index]), "v")) {
                        if (null != (baseProp = IDataValueUtil.getBasePropModel(v, v2Index))) {
                            this.v2 = baseProp;
                        }
                    }
                    if (baseProp == null) {
                        this.v2 = IDataValueUtil.getLongArray(v, v2Index);
                    }
                    break;
                }
                // Any other type constant is rejected, and the message carries both the type and
                // the whole array.
                default:
                    throw new IllegalArgumentException(
                            String.format("Not Support DataValueType:%s, ValueArray=%s", this.v1, Arrays.toString(v)));
            }
        }
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public DataValueTypeEnum getDataType() {
        return this.v1;
    }

    public void setDataType(DataValueTypeEnum dataType) {
        this.v1 = dataType;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public Object getValue() {
        return this.v2;
    }

    public void setValue(Object value) {
        // A null value, or a value set while no type is set yet, is stored unconverted.
        if (null == value || null == this.v1) {
            this.v2 = value;
        } else {
            Class<?> classType = null;
            switch (getDataType()) {
                case Date:
                    classType = Date.class;
                    break;
                case BaseProp:
                    classType = BasePropModel.class;
                    break;
                case Double:
                    classType = Double.class;
                    break;
                case Int:
                    classType = Integer.class;
                    break;
                case String:
                    classType = String.class;
                    break;
                // Types with no mapped class keep the value as given.
                default:
                    this.v2 = value;
                    return;
            }
            // Stores the value converted by ObjectConverter to the class picked for the current
            // type; a BaseProp value becomes a BasePropModel here, whereas reading from an array
            // can fall back to a long array.
            this.v2 = ObjectConverter.convert(value, classType, false);
        }
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public String getRefEntityName() {
        return this.v3;
    }

    public void setRefEntityName(String refEntityName) {
        this.v3 = refEntityName;
    }

	
}
