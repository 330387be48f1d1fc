/*
 * Contract for a factory that registers classes under int codes and builds instances of T from a
 * DynamicObject, fastjson values, a JSON string, or a code plus arguments. Its default methods
 * derive JSON parsing from createFromSource(String). Batch creation goes through
 * createFromSource(DynamicObject): the array and code-based overloads all funnel into the
 * Collection overload.
 */
package kd.data.disf.builder;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataInstanceBuilderFactory<T> extends IJsonObjectBuilder {

	boolean registerClassType(int classTypeCode,Class<? extends T> classType);

	Integer getRegisterClassIndex(Class<? extends T> classType);

	Class<? extends T> removeRegisterClass(int classTypeCode);

	Class<? extends T> getRegisterClass(int classTypeCode);


	T createFromSource(DynamicObject dyn);

	T createFromSource(JSONArray jsonArray);


	T createFromSource(JSONObject jsonObject);

	T createFromSource(String json);



	T create(int classTypeCode, Object... args);

	
	@SuppressWarnings("unchecked")
	@Override
	default <E> E parseJsonString(String jsonText, Class<E> clazz, Feature... features) {
		return (E) createFromSource(jsonText);
	}

	default <E extends T> E[] batchCreate(Class<E> targetClassType,DynamicObject[] sourceDynamicObjects){
		if(targetClassType==null) {
			throw new IllegalArgumentException("Element Class Type cannot be null!");
		}
		
		if(sourceDynamicObjects==null) {
			return(E[])Array.newInstance(targetClassType, 0);
		}
		else {
			return batchCreate(targetClassType, Arrays.asList(sourceDynamicObjects));
		}
	}
	
	@SuppressWarnings("unchecked")
	default <E extends T> E[] batchCreate(Class<E> targetClassType,Collection<DynamicObject> sourceDynamicObjects){
		if(targetClassType==null) {
			throw new IllegalArgumentException("Element Class Type cannot be null!");
		}
		
		int cnt=0;
		
		if(sourceDynamicObjects==null || (cnt=sourceDynamicObjects.size())<=0) {
			return (E[])Array.newInstance(targetClassType, 0);
		}
		
		// The array is sized for every source, and nulls returned by createFromSource are skipped.
		// copyOfRange then trims it to the cnt filled slots, so 5 sources with 2 null results give
		// a length-3 array.
		T[] result=(T[])Array.newInstance(targetClassType, cnt);
		cnt=0;
		T created;
		for(DynamicObject dyn:sourceDynamicObjects) {
			created=createFromSource(dyn);
			if(created!=null) {
				result[cnt++]=created;
			}
		}
		
		return(E[])Arrays.copyOfRange(result, 0, cnt);
	}

	@SuppressWarnings("unchecked")
	default <E extends T> E[] batchCreate(int targetClassTypeCode,DynamicObject[] sourceDynamicObjects){
		return (E[])batchCreate(getRegisterClass(targetClassTypeCode), sourceDynamicObjects);
	}
	
	@SuppressWarnings("unchecked")
	default <E extends T> E[] batchCreate(int targetClassTypeCode,Collection<DynamicObject> sourceDynamicObjects){
		return (E[])batchCreate(getRegisterClass(targetClassTypeCode),sourceDynamicObjects);
	}
}
