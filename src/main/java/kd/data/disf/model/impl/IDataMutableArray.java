/*
 * Adds a staging list on top of the template's growable array. cache() collects non-null values in
 * a list that is created when first needed. flushCacheToArray() appends the whole list in one
 * growth step and then drops the list. clearCache() empties the list and leaves the backing array
 * alone. The list is transient and excluded from both JSON libraries, so staged values that were
 * never flushed are lost on serialization.
 */
package kd.data.disf.model.impl;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.data.disf.model.IJSONArrayToMultableArray;
import kd.data.disf.model.IMutableArray;

/**
 * 只定义最常用与可变相关的方法
 */
public class IDataMutableArray<E> extends IDataMutableArrayTemplate<E> implements IMutableArray<E>,
        IJSONArrayToMultableArray<E> {

    private static final long serialVersionUID = -8678389396707511128L;

    public IDataMutableArray() {
        super();
    }

    public IDataMutableArray(Class<E> elementClassType) {
        super(elementClassType);
    }

    public IDataMutableArray(int initSize, Class<E> elementClassType) {
        super(initSize, elementClassType);
    }

    public IDataMutableArray(E[] values, Class<E> elementClassType) {
        super(values, elementClassType);
    }

    /**
     * Stays null until the first cache() call, and is set back to null after a flush, so the next
     * cache() allocates a new list.
     */
    @JSONField(serialize = false)
    @JsonIgnore
    protected transient List<E> cacheElementList;

    @Override
    public String toString() {
        return "RSAMutableArray [elementClassType=" + elementClassType + ", elementArray="
                + Arrays.toString(elementArray) + ", cacheElementList=" + cacheElementList + "]";
    }

    @Override
    public void cache(E val) {
        // Null values are dropped silently, so the staging list never holds null.
        if (val == null) {
            return;
        }
        if (cacheElementList == null) {
            cacheElementList = new ArrayList<>();
        }
        cacheElementList.add(val);
    }

    @Override
    public void clearCache() {
        if (cacheElementList != null) {
            cacheElementList.clear();
        }
    }

    @Override
    public void flushCacheToArray() {
        if (cacheElementList != null) {
            // The zero-length array from createArray gives toArray the real element class, so
            // batchAdd receives a proper E[]. This needs elementClassType to be set. An empty list
            // leaves the backing array unchanged.
            batchAdd(cacheElementList.toArray(createArray(0)));
            cacheElementList = null;
        }
    }

    @Override
    public int add(E val) {
        return addNewElement(val);
    }

    @Override
    public int[] batchAdd(E[] vals) {
        return batchAddElements(vals);
    }

    public void setElementArray(E[] elementArray) {
        // Plain assignment: the caller's array becomes the backing storage without a copy, so
        // later writes through either reference are shared.
        this.elementArray = elementArray;
    }


}
