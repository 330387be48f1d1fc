/*
 * Wraps fastjson for parsing and writing JSON, and keeps a per-instance registry that maps a
 * target class to the IJsonObjectBuilder that parses it. parseObject looks up the exact requested
 * class and falls back to the subclass's default instance, whose parseJsonString calls fastjson
 * directly. Static helpers check whether text looks like a JSON object, convert object arrays to
 * typed arrays, and round-trip objects through Java serialization and Base64.
 */
package kd.data.disf.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.data.disf.builder.IJsonObjectBuilder;

/**
 * <h1>kd.data.disf.utils.IDataJsonUtil</h1>
 * <p>Json Object Process Util Class</p>
 */
public abstract class IDataJsonUtil implements IJsonObjectBuilder{
    
    /**
     * Keys are exact classes, so a builder registered for a parent class is not used for a
     * subclass. Registering the same class again replaces its builder.
     */
    protected final Map<Class, IJsonObjectBuilder> jsonClassBuilderMap = new HashMap<Class, IJsonObjectBuilder>();
    
    protected IDataJsonUtil() {}
    
    public abstract <T extends IDataJsonUtil> T getDefaultInstance();
    
    public void registerJSonClassFactory(Class<?> targetClass, IJsonObjectBuilder jsonObjBuilder) {
        jsonClassBuilderMap.put(targetClass, jsonObjBuilder);
    }
    
    public static String toJSONString(Object object) {
        if (object == null) {
            return null;
        }
        // DisableCircularReferenceDetect writes repeated objects out in full instead of as
        // fastjson $ref references.
        return JSON.toJSONString(object, SerializerFeature.DisableCircularReferenceDetect);
    }

    @Override
    public <T> T parseJsonString(String jsonText, Class<T> clazz, Feature... features) {
        return JSON.parseObject(jsonText, clazz, features);
    }

    public boolean hasIJsonObjectBuilder(Class<?> targetClass) {
        return jsonClassBuilderMap.containsKey(targetClass);
    }
    
    @SuppressWarnings("unchecked")
    public <T> T parseObject(String text, Class<T> clazz, Feature ... features) {
        // Unregistered classes go to getDefaultInstance(). The unchecked cast relies on the
        // builder returning the requested type.
        return (T) jsonClassBuilderMap.getOrDefault(clazz, getDefaultInstance()).parseJsonString(text, clazz, features);
    }

    public static JSONObject parseObject(String text, Feature ... features) {
        return JSON.parseObject(text, features);
    }

    public static JSONArray parseArray(String text) {
        return JSON.parseArray(text);
    }

    public static boolean isJSonFormat(String srcString, String ... checkContainString) {
        if (srcString != null) {
            // Only a leading { and trailing } after trimming are checked, not full JSON syntax.
            // Each extra string must appear as a substring, so a text with filterRow anywhere in
            // it passes a filterRow check.
            String strBuf = srcString.trim();
            if(! (strBuf.startsWith("{") && strBuf.endsWith("}"))) {
                return false;
            }
            if (checkContainString != null && checkContainString.length > 0) {
                for (String s : checkContainString) {
                    if (!strBuf.contains(s)) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }
    
    @SuppressWarnings("unchecked")
    public static <E> E[] convertFromJSonArray(Object[] source, Class<E> elementClassType) {
        if(source == null || source.length <= 0) {
            return (E[]) Array.newInstance(elementClassType, 0);
        }
        // The first non-null element decides the conversion path for the whole array.
        Class<?> sourceClassType = null;
        for(Object obj : source) {
            if(obj == null) {
                continue;
            }
            sourceClassType = obj.getClass();
            break;
        }
        // When all elements are null, the result is a typed array of the same length filled with
        // nulls.
        if (sourceClassType == null) {
            return (E[]) Array.newInstance(elementClassType, source.length);
        }
        // Elements already of the target type are copied into an E[] of the same length.
        if(elementClassType.isAssignableFrom(sourceClassType)) {
            return Arrays.copyOf(source, source.length, (Class<E[]>) Array.newInstance(elementClassType, 0).getClass());
        }
        // fastjson JSON elements need a public constructor of E that takes a JSONArray. Each
        // non-null element is first turned into a JSONArray by IDataValueUtil.
        if(JSON.class.isAssignableFrom(sourceClassType)) {
            Constructor<E> constructor;
            try {
                constructor = elementClassType.getConstructor(JSONArray.class);
            } catch (Exception ex) {
                throw new KDBizException(ex, new ErrorCode("", String.format("Element Class[%s] not support JSONArray Constructor!", elementClassType)));
            }
            E[] result = (E[]) Array.newInstance(elementClassType, source.length);
            Object buf = null;
            try {
                for (int i = 0; i < result.length; i++) {
                    buf = source[i];
                if (buf == null) {
                    result[i] = null;
                } else {
                    result[i] = constructor.newInstance(IDataValueUtil.toJSONArray(buf));
                }
            }
            return result;
            } catch (Exception ex) {
                // buf holds the element being converted, so the error message names the source
                // object that failed.
                throw new KDBizException(ex, new ErrorCode("", String.format("Element Class[%s] Parse Object Error! [Source Object=%s]", elementClassType, buf)));
            }
        }
        // Any other element type is handled by IDataCommonUtil.convertCollectionToArrayEx.
        return IDataCommonUtil.convertCollectionToArrayEx(Arrays.asList(source), elementClassType);
    }

    public static byte[] toByte(Object o){
        ObjectOutputStream oos = null;
        ByteArrayOutputStream baos = null;
        try{
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            // Uses standard Java serialization, so o and everything it references must implement
            // Serializable. Any failure becomes a KDBizException carrying the original message.
            oos.writeObject(o);
            return baos.toByteArray();
        }catch(Exception ex){
            throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
        }
    }


    public static Object fromByte(byte[] bytes){
        ObjectInputStream ois = null;
        ByteArrayInputStream bais = null;
        try{
            bais = new ByteArrayInputStream(bytes);
            ois = new ObjectInputStream(bais);
            // Rebuilds the object graph written by toByte; failures, including classes that cannot
            // be found, are wrapped the same way.
            return ois.readObject();
        }catch(Exception ex){
            throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
        }
    }
    
    public static String serializeToBase64(Object o) {
    	return Base64.getEncoder().encodeToString(toByte(o));
    }
    
    @SuppressWarnings("unchecked")
	public static <T> T deSerializeFromBase64(String base64String) {
    	// Decodes Base64 text produced by serializeToBase64 and deserializes it; the result is
    	// cast unchecked to the caller's type.
    	return (T) fromByte(Base64.getDecoder().decode(base64String));
    }
}
