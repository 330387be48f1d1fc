/*
 * Keeps a registry that maps integer type codes to concrete subclasses of T and builds instances
 * from it. A source can arrive as a DynamicObject, a JSONArray, JSON text or a JSONObject; the
 * text and JSONObject forms are reduced to the array held under key "v". Subclasses turn each
 * source into a type code through parseClassType. create then instantiates the class registered
 * for that code, passing the source as its init parameter, and hands the new object to
 * customizedNewInstance for adjustment. Registration, lookup, removal and creation all read and
 * write the one elementTypes array, indexed by code.
 */
package kd.data.disf.builder.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.data.disf.builder.IDataInstanceBuilderFactory;
import kd.data.disf.model.impl.IDataMutableArray;
import kd.data.disf.utils.IDataBeanUtil;
import kd.data.disf.utils.IDataJsonUtil;

public abstract class DataAbstractFactory<T> implements IDataInstanceBuilderFactory<T> {

    /**
     * Indexed by type code; a null slot means no class is registered for that code.
     */
    protected IDataMutableArray<Class<? extends T>> elementTypes;

    protected DataAbstractFactory() {
        // Starts empty; Class.class is raw-cast so it fits the generic element-type parameter.
        elementTypes = new IDataMutableArray<>(0, (Class) Class.class);
        initFactory();
    }

    protected final void initFactory() {

    }

    /**
     * 注册类型对应的类对象
     */
    @Override
    public boolean registerClassType(int classTypeCode, Class<? extends T> classType) {
        // A code that already holds a class is not overwritten: the call returns false, so
        // replacing a registration needs removeRegisterClass first.
        if (classType == null || elementTypes.isNotNull(classTypeCode)) {
            return false;
        } else {
            elementTypes.setElementValue(classTypeCode, classType);
            return true;
        }
    }

    /**
     * 获得注册类型对应的类对象ID
     */
    @Override
    public Integer getRegisterClassIndex(Class<? extends T> classType) {
        if (classType != null) {
            // Linear scan in which the counter advances over every slot, null ones included, so
            // the index found is the type code itself. With classes at codes 0 and 3, finding the
            // code-3 class visits four slots and returns 3.
            int i = 0;
            for (Class clazz : elementTypes.getElementArray()) {
                if (clazz != null && classType.equals(clazz)) {
                    return i;
                } else {
                    i++;
                }
            }
        }
        // Null when classType is null or is not registered.
        return null;
    }

    /**
     * 去除注册的类型对应的对象
     */
    @Override
    public Class<? extends T> removeRegisterClass(int classTypeCode) {
        Class<? extends T> result = elementTypes.getByIndex(classTypeCode);
        // The slot is cleared only when it held a class; the previous class, or null, is returned
        // either way.
        if (result != null) {
            elementTypes.setElementValue(classTypeCode, null);
        }
        return result;
    }

    /**
     * 获取注册的类型对应的对象
     */
    @Override
    public Class<? extends T> getRegisterClass(int classTypeCode) {
        return elementTypes.getByIndex(classTypeCode);
    }

    /**
     * 获得类型编号
     */
    protected abstract Integer parseClassType(DynamicObject sourceObject);

    /**
     * 获得类型编号 从 JSONArray 中
     */
    protected abstract Integer parseClassType(JSONArray sourceObject);

    @Override
    public T createFromSource(DynamicObject sourceObject) {
        T result = null;
        Integer infoObjectType;
        // A null source, or a source the subclass can't map to a code, yields null without calling
        // create.
        if (sourceObject != null && (infoObjectType = parseClassType(sourceObject)) != null) {
            result = create(infoObjectType, sourceObject);
        }
        return result;

    }

    @Override
    public T createFromSource(JSONArray sourceObject) {
        T result = null;
        Integer infoObjectType;
        if (sourceObject != null && (infoObjectType = parseClassType(sourceObject)) != null) {
            result = create(infoObjectType, sourceObject);
        }
        return result;
    }

    @Override
    public T createFromSource(String jsonText){
        // Text that fails the JSON format check yields null.
        if(IDataJsonUtil.isJSonFormat(jsonText)) {
            Object obj = JSON.parse(jsonText);
            if (obj instanceof JSONArray) {
                return createFromSource((JSONArray) obj);
            } else {
                // Any parsed value that is not an array is treated as an object, and its "v" array
                // becomes the source.
                return createFromSource(((JSONObject) obj).getJSONArray("v"));
            }
        } else {
            return null;
        }
    }

    @Override
    public T createFromSource(JSONObject jsonObject){
        return createFromSource(jsonObject.getJSONArray("v"));
    }


    /**
     * 根据类型ID，构建一个变量T的实例对象，由于在类型构建的时候，需要额外调整内容，请覆写customizedNewInstance方法
     */
    @Override
    public T create(int classTypeCode, Object... initParams) {
        // If no class is registered for the code, or instantiation gives null, customization is
        // skipped and null is returned.
        T result = IDataBeanUtil.getClassNewInstance(elementTypes.getByIndex(classTypeCode), initParams);
        if(result != null){
            return customizedNewInstance(result, classTypeCode, initParams);
        } else {
            return null;
        }
    }

    /**
     * Hook run on each successfully built instance; its return value, which may differ from
     * result, is what create returns.
     */
    protected abstract T customizedNewInstance(T result, int classTypeCode, Object... initParams);

}
