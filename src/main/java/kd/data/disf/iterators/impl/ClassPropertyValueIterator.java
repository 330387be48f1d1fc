/*
 * Maps each element of an array or collection, in source order, to the result of one public
 * no-argument method called by reflection. The method is resolved once, up front: for collections
 * from the declared element class, for arrays from the runtime class of the first non-null
 * element. next draws from an underlying iterator and returns null for null elements. A failing
 * call is wrapped in KDBizException, or yields null when suppressGetValueError is set.
 * resetIterator starts a new pass over the same source.
 */
package kd.data.disf.iterators.impl;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.util.StringUtils;

/**
 * <b>抽象迭代器获取元素属性值。</b>
 * <ul>
 * <li>通过反射调用指定的无参方法，依次返回每个元素的属性值，空元素返回null。</li>
 * <li>默认取值出错时抛出异常；设置{@code suppressGetValueError}后出错返回null。</li>
 * </ul>
 */
public class ClassPropertyValueIterator<E> implements Iterator<E> {

    protected Object[] srcObjectArray;
    protected Collection<?> sourceCollection;
    protected Method targetMethod;
    protected Iterator<?> srcIterator;
    protected boolean isArrayType;
    /**
     * False by default; being protected, it can be switched by subclasses or by code in the same
     * package.
     */
    protected boolean suppressGetValueError = false;

    public ClassPropertyValueIterator(Object[] srcObjectArray, String methodName) {
        if (null == srcObjectArray) {
            throw new IllegalArgumentException("Source Object Array is null!");
        }
        // Every element must be usable with the method found on the first non-null one; an element
        // of an unrelated class makes Method.invoke fail in next.
        this.targetMethod = getMethodFromFirstValidObject(srcObjectArray, methodName);
        this.srcObjectArray = srcObjectArray;
        this.isArrayType = true;
        // Must come after srcObjectArray and isArrayType are set, since getIterator reads both.
        this.srcIterator = getIterator();
    }

    public ClassPropertyValueIterator(Collection<?> sourceCollection, Class<?> elementClassType, String methodName) {
        if (null == sourceCollection) {
            throw new IllegalArgumentException("Source Object Collection is null!");
        }
        if (null == elementClassType) {
            throw new IllegalArgumentException("Source Element Class Type is null!");
        }
        try {
            // getMethod finds public methods only, inherited ones included, with no parameters; a
            // missing method or a null name is wrapped in KDBizException.
            this.targetMethod = elementClassType.getMethod(methodName);
        } catch (Exception ex) {
            throw new KDBizException(ex, new ErrorCode("",
                    String.format("Method Name[%s] not found! Error Detail: %s", methodName, ex.getMessage())));
        }
        this.sourceCollection = sourceCollection;
        this.isArrayType = false;
        this.srcIterator = getIterator();
    }

    protected final Iterator getIterator() {
        if (isArrayType) {
            // Arrays.asList wraps the array without copying, so element changes made before a new
            // pass are seen.
            return Arrays.asList(srcObjectArray).iterator();
        } else {
            return sourceCollection.iterator();
        }
    }

    /**
     * 从数组中第一个非空元素的类型上查找指定方法。
     */
    protected final Method getMethodFromFirstValidObject(Object[] srcObjectArray, String methodName) {
        // Returns null for an empty array or name, and also when every element is null; in that
        // last case next still works, because it returns null before invoking.
        if (null == srcObjectArray || srcObjectArray.length <= 0 || StringUtils.isEmpty(methodName)) {
            return null;
        }
        for (Object obj : srcObjectArray) {
            if (null == obj) {
                continue;
            } else {
                try {
                    // The first non-null element decides: a missing method fails at once, with no
                    // try on later elements.
                    return obj.getClass().getMethod(methodName);
                } catch (Exception ex) {
                    throw new KDBizException(ex, new ErrorCode("",
                            String.format("Method Name[%s] not found! Error Detail: %s", methodName, ex.getMessage())));
                }
            }
        }
        return null;
    }

    @Override
    public boolean hasNext() {
        return this.srcIterator.hasNext();
    }

    @Override
    public E next() {
        try {
            Object objBuf = null;
            // A null element gives null without a call, so a null result may mean a null element,
            // a method returning null, or a suppressed error.
            if (null == (objBuf = this.srcIterator.next()))
                return null;
            // Calling next past the end also lands in the catch below: the NoSuchElementException
            // is wrapped in KDBizException, or yields null when errors are suppressed.
            return (E) targetMethod.invoke(objBuf);
        } catch (Exception ex) {
            if (suppressGetValueError) {
                return null;
            } else {
                throw new KDBizException(ex, new ErrorCode("", String.format("Error on Access Method [%s]! Error Detail: %s", targetMethod.getName(), ex.getMessage())));
            }
        }
    }

    public void resetIterator() {
        // New pass over the same source; the resolved method is kept.
        this.srcIterator = getIterator();
    }
}
