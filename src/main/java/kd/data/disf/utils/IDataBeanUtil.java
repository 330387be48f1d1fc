/*
 * Reflection helpers built on Commons BeanUtils: the class extends BeanUtilsBean2 and keeps one
 * instance per context class loader, created on the first getInstance call and replaceable with
 * setInstance. The instance methods walk a class and its superclasses for declared fields,
 * optionally filtered by an annotation, and add child beans to a keyed map while setting their
 * parent links through bean property setters. The static methods look up and invoke getters,
 * setters, methods, constructors and classes by name. The get, set and method lookups return null
 * on any failure, while the constructor, instance and class lookups wrap the cause in an
 * IllegalArgumentException.
 */
package kd.data.disf.utils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

import org.apache.commons.beanutils.BeanUtilsBean2;
import org.apache.commons.beanutils.ContextClassLoaderLocal;
import org.apache.commons.lang3.reflect.ConstructorUtils;
import org.apache.commons.lang3.reflect.MethodUtils;

/**
 * Bean反射辅助工具类（字段、注解、方法、构造器及实例化）
 */
public class IDataBeanUtil extends BeanUtilsBean2 {

	/**
	 * ContextClassLoaderLocal keeps a separate value per thread context class loader, so code
	 * loaded by different loaders does not share one IDataBeanUtil; initialValue supplies a fresh
	 * instance the first time a loader asks.
	 */
	private static final ContextClassLoaderLocal<IDataBeanUtil>
	BEANS_BY_CLASSLOADER =
			new ContextClassLoaderLocal<IDataBeanUtil>() {
		@Override
		protected IDataBeanUtil initialValue() {
			return new IDataBeanUtil();
		}
	};

	// Return the instance of IDataBeanUtil that should be used
	// for the current ContextClassLoader
	public static IDataBeanUtil getInstance() {
		return (IDataBeanUtil)BEANS_BY_CLASSLOADER.get();
	}

	// Set the instance of IDataBeanUtil that should be used for the
	// current ContextClassLoader
	public static void setInstance(IDataBeanUtil newInstance) {
		BEANS_BY_CLASSLOADER.set(newInstance);
	}

	//-----------------------------------------------------NestedFields------------------------------------------

	public <A> Field[] getAllNestedFields(Class targetBean) {
		// Collects the declared fields of every class from targetBean up to Object, subclass
		// first, private and static ones included. For B extends A the result is B's fields
		// followed by A's, and a field name hidden in B appears once per declaring class. A null
		// class gives null, not an empty array.
		if(targetBean == null)
			return null;
		List<Field> fieldList = new ArrayList<Field>();
		Field[] currentBeanFields;
		while(targetBean != null){
			if((currentBeanFields = targetBean.getDeclaredFields()) != null)
				fieldList.addAll(Arrays.asList(currentBeanFields));
			targetBean = targetBean.getSuperclass();
		}

		return fieldList.toArray(new Field[fieldList.size()]);
	}
	//-----------------------------------------------------AnnotationFields------------------------------------------

	public <A extends Annotation> Field[] getAllNestedAnnotationFields(
			Class targetBean,
			Class<A> annotationClass) {
		// Walks the chain the same way as getAllNestedFields but keeps only annotated fields;
		// classes without a match add nothing, so the result is an empty array when no class in
		// the chain has one.
		if(targetBean == null || annotationClass == null)
			return null;
		List<Field> fieldList = new ArrayList<Field>();
		Field[] currentBeanFields;
		while(targetBean != null){
			if((currentBeanFields = getAnnotationFields(targetBean, annotationClass)) != null)
				fieldList.addAll(Arrays.asList(currentBeanFields));
			targetBean = targetBean.getSuperclass();
		}

		return fieldList.toArray(new Field[fieldList.size()]);
	}

	public <A extends Annotation> Field[] getAnnotationFields(Class targetBean,
			Class<A> annotationClass) {
		if(targetBean == null || annotationClass == null)
			return null;
		// Only the class's own declared fields are checked, not inherited ones; null is returned
		// both for a class without fields and for one whose fields lack the annotation.
		Field[] fields = targetBean.getDeclaredFields();
		if(fields == null || fields.length < 1)
			return null;
		// A scratch array as long as the field count holds the matches, and i counts them; the
		// matches are then copied into an array of exact size, so 2 annotated fields out of 6 give
		// a result of length 2.
		fields = new Field[fields.length];
		int i = 0;
		for(Field field : targetBean.getDeclaredFields()){
			if(field.isAnnotationPresent(annotationClass)){
				fields[i++] = field;
			}
		}
		Field[] result = null;
		if(i > 0){
			result = new Field[i];
			System.arraycopy(fields, 0, result, 0, i);
		}

		return result;
	}

	public <A extends Annotation> Field getFirstAnnotationField(Class targetBean,
			Class<A> annotationClass) {
		// The order follows getDeclaredFields, which the JDK does not sort, so the first entry
		// need not be the first annotated field in source order.
		Field[] fields = getAnnotationFields(targetBean, annotationClass);
		return fields == null || fields.length < 1 ? null : fields[0];
	}

	/**
	 * 添加子项至map集合，并设置与复合对象的关联属性值<br>
	 * （本方法调用时，复合对象的主键id应该已设置完毕）
	 * 
	 * @param targetObject 	目标父对象
	 * @param targetObjectId 目标父对象ID
	 * @param targetMap		Map对象
	 * @param childItem		被添加的一个子项
	 * @param keyPropertyName	子项中作为Map元素key的属性名称
	 * @param parentPropertyName	子项关联父元素的属性名称
	 * @param parentIdPropertyName 子项关联父元素ID属性名称
	 * 
	 */
	public <T> Map<String, T> addChildItemToMap(Object targetObject,
			Object targetObjectId,
			Map<String, T> targetMap,
			T childItem,
			String keyPropertyName,
			String parentPropertyName,
			String parentIdPropertyName) throws KDBizException{
		// A null child returns the map as passed, which may itself be null. A null map is replaced
		// by a new LinkedHashMap that keeps insertion order, so callers must use the returned map.
		if(childItem == null)
			return targetMap;
		if(targetMap == null)
			targetMap = new LinkedHashMap<String, T>();

		try{
			// The key is the child's key property turned into text, so a null property becomes the
			// key "null", and a child with an existing key replaces the earlier entry. Parent
			// object and parent ID are set only when their property names are given, and any
			// reflection failure is rethrown as KDBizException carrying the original message.
			targetMap.put(String.valueOf(getSimpleProperty(childItem, keyPropertyName)), childItem);
			if(parentPropertyName != null)
				setProperty(childItem, parentPropertyName, targetObject);
			if(parentIdPropertyName != null)
				setProperty(childItem, parentIdPropertyName, targetObjectId);

			return targetMap;
		}catch(Exception ex){
			throw new KDBizException(ex, new ErrorCode("", ex.getLocalizedMessage()));
		}
	}


	/**
	 * 调用对象的“get”方法
	 * 
	 * @param sourceObj	源对象
	 * @param propertyName	get方法名称（属性名称，请注意区分大小写）
	 * @return	方法返回值，调用失败时为null
	 */
	public static Object invokeGetMethod(Object sourceObj, String propertyName) {
		if(sourceObj == null || propertyName == null)
			return null;
		Method method;
		try {
			// The name is appended to "get" as is, so "Name" finds getName while "name" looks for
			// getname. Only public methods are found, and boolean "is" getters are not. A null
			// result can mean a failed lookup or a getter that returned null.
			method = sourceObj.getClass().getMethod("get" + propertyName);
			return method.invoke(sourceObj);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * 调用对象的“set”方法
	 * 
	 * @param sourceObj	源对象
	 * @param propertyName	属性名称（请注意区分大小写）
	 * @param params	set方法参数（需注意其类型信息）
	 * @return	方法返回值，调用失败时为null
	 */
	public static Object invokeSetMethod(Object sourceObj, String propertyName, Object... params){
		if(sourceObj == null || propertyName == null)
			return null;
		Method method;
		try {
			Class<?>[] classes = null;
			// Parameter types are the runtime classes of the arguments, and
			// getMatchingAccessibleMethod accepts compatible signatures, for example an Integer
			// argument matching setCount(int). A null argument fails in getClass and, like a
			// missing setter, yields null; since setters usually return void, null is also the
			// normal result.
			if(params != null && params.length > 0){
				classes = new Class<?>[params.length];
				for(int i=0; i < params.length; i++)
					classes[i] = params[i].getClass();
			}
			method = MethodUtils.getMatchingAccessibleMethod(sourceObj.getClass(), "set" + propertyName, classes);

			return method.invoke(sourceObj, params);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * 获取方法名（methodName）标识的动态方法对象
	 * 
	 * @param srcClass	源类
	 * @param methodName	方法名称
	 * @return	方法对象
	 */
	public static Method getMethod(Class srcClass, String methodName){
		if(srcClass == null || methodName == null)
			return null;
		try{
			// Finds only public methods that take no parameters, inherited ones included.
			return srcClass.getMethod(methodName);
		}catch(Exception ex){
			return null;
		}
	}

	/**
	 * 获取方法名（methodName）标识的动态方法对象
	 * 
	 * @param sourceObj	源对象
	 * @param methodName	方法名称
	 * @return	方法对象
	 */
	public static Method getMethod(Object sourceObj, String methodName){
		if(sourceObj == null)
			return null;
		return getMethod(sourceObj.getClass(), methodName);
	}

	/**
	 * 获取指定类型（classType）Class的指定参数类型（parameterTypes）数组的构造方法对象 
	 * 
	 * @param clazz	需要获取构造方法类型
	 * @param parameterTypes	参数类型信息
	 * @return	构造方法对象
	 */
	public static <T> Constructor<T> getConstructor(Class<T> clazz, Class... parameterTypes) {
		try {
			// Needs a public constructor whose parameter types match exactly; a failure becomes an
			// IllegalArgumentException naming the class and the requested types.
			return clazz.getConstructor(parameterTypes);
		} catch (Exception ex) {
			throw new IllegalArgumentException(
					String.format("Class[%s] not support parameterTypes[%s] Constructor!", 
							clazz,
							Arrays.toString(parameterTypes)),
							ex);
		}
	}

	/**
	 * 获取指定Class有参数构造方法的实例
	 * 
	 * @param classType	Classs类型
	 * @param objects	有参数构造方法的参数
	 * @return	新建实例
	 */
	public static <T> T getClassNewInstance(Class<T> classType, Object... objects) {
		if(classType == null)
			return null;
		try {
			T result;
			// With arguments, the constructor is chosen by compatible matching on their runtime
			// classes, and a null argument or no matching constructor ends in
			// IllegalArgumentException. Without arguments the accessible no-arg constructor is
			// used.
			if(objects != null && objects.length > 0){
				Class paramTypes[] = new Class[objects.length];
				for(int i=0; i < objects.length; i++)
					paramTypes[i] = objects[i].getClass();
				result = ConstructorUtils.getMatchingAccessibleConstructor(classType, paramTypes).newInstance(objects);
			}
			else
				result = classType.newInstance();

			return result;
		} catch (Exception ex) {
			throw new IllegalArgumentException(
					String.format("Class[%s] not support parameterTypes[%s] Constructor!", 
							classType,
							Arrays.toString(objects)),
							ex);
		}
	}

	/**
	 * 获取Class类型（标识）
	 * 
	 * @param classFullName	类文件全名称
	 * @return	Class对象，名称为null时返回null
	 */
	public static <T> Class<T> getClassByName(String classFullName){
		if(classFullName == null)
			return null;
		try  {
			// Class.forName loads and initializes the class through the class loader of this
			// utility. The cast to Class<T> is unchecked, so a wrong T shows up only where the
			// class is used.
			return (Class<T>)Class.forName(classFullName);
		} catch (Exception ex) {
			throw new IllegalArgumentException(String.format("Invalid Class Name: %s", classFullName), ex);
		}
	}

	/**
	 * 获取Class类型（标识）
	 * 
	 * @param valueArray	值数组
	 * @param accessIndex	访问元素索引号
	 * @return	Class对象
	 */
	public static <T> Class<T> getClassByName(Object[] valueArray, int accessIndex){
		// The element at accessIndex is read as text through IDataValueUtil and then resolved as a
		// class name.
		return getClassByName(IDataValueUtil.getString(valueArray, accessIndex));
	}
}
