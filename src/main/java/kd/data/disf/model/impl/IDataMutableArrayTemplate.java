/*
 * Keeps elements in a plain E[] whose runtime component type is elementClassType, and serializes
 * to a compact Object[]. Slot 0 holds flag bits, slot 1 holds the elements, and slot 2 holds the
 * class name when bit 1 of the flag is set. setV reads the flag first and then rebuilds the class
 * and the elements through JSON conversion. There is no spare capacity: every growth copies to the
 * exact new length, so size() always equals the array length. Update methods combine old and new
 * values through an IDataMergeStrategy, and autoExpend decides whether writes past the end grow
 * the array.
 */
package kd.data.disf.model.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.function.Function;

import kd.data.disf.enums.DataUpdateResultTypeEnum;
import kd.data.disf.iterators.impl.ArrayIterator;
import kd.data.disf.model.IDataMergeStrategy;
import kd.data.disf.model.IMutableArrayBaseObject;
import kd.data.disf.utils.IDataBeanUtil;
import kd.data.disf.utils.IDataJsonArraySerialization;
import kd.data.disf.utils.IDataJsonUtil;
import kd.data.disf.utils.IDataValueUtil;

/**
 * 只定义最常用与可变相关的方法
 */
public class IDataMutableArrayTemplate<E> implements IMutableArrayBaseObject<E>, IDataJsonArraySerialization, Serializable {

    private static final long serialVersionUID = -1022237152649521062L;

    /**
     * Shared result for batch adds that append nothing. It is returned as is, so callers must not
     * write into it.
     */
    protected static final int[] EmptyIndexArray = new int[0];

    @JSONField(serialize = false)
    @JsonIgnore
    protected Class<E> elementClassType;

    @JSONField(serialize = false)
    @JsonIgnore
    protected E[] elementArray;

    /**
     * When true, getV writes the class name into slot 2 and sets bit 1 of the flag; setV restores
     * this field from that bit.
     */
    @JSONField(serialize = false)
    @JsonIgnore
    protected boolean needSerializeElementClassType;

    public IDataMutableArrayTemplate() {
        super();
        needSerializeElementClassType = true;
    }

    public IDataMutableArrayTemplate(Class<E> elementClassType) {
        super();
        this.elementClassType = elementClassType;
        needSerializeElementClassType = true;
    }

    public IDataMutableArrayTemplate(int initSize, Class<E> elementClassType) {
        super();
        this.elementClassType = elementClassType;
        this.elementArray = createArray(initSize);
        needSerializeElementClassType = true;
    }

    /**
     * The given array is adopted by reference, not copied.
     */
    @SuppressWarnings("unchecked")
    public IDataMutableArrayTemplate(E[] values, Class<E> elementClassType) {
        super();
        this.elementArray = values;
        this.elementClassType = elementClassType;
        needSerializeElementClassType = true;
    }

    @Override
    public String toString() {
        return "RSAMutableArrayTemplate [elementClassType=" + elementClassType + ", needSerializeElementClassType="
                + needSerializeElementClassType + ", elementArray=" + Arrays.toString(elementArray) + "]";
    }

    @SuppressWarnings("unchecked")
    public IDataMutableArrayTemplate<E> copy() {
        // Shallow copy: a new array that holds the same element references, with the serialize
        // flag carried over.
        IDataMutableArrayTemplate<E> result = new IDataMutableArrayTemplate<E>(
                Arrays.copyOf(elementArray, elementArray.length), (Class<E>) elementClassType);
        result.needSerializeElementClassType = this.needSerializeElementClassType;
        return result;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    protected int getArraySize() {
        // Flag slot plus elements slot, plus one more for the class name: 3 slots when the flag is
        // true, 2 when it is false.
        return (this.needSerializeElementClassType ? 2 : 1) + 1;
    }

    @Override
    public Object[] getV() {
        return appendSerializedArray(new Object[getArraySize()]);
    }

    @JSONField(serialize = false)
    @JsonIgnore
    protected int buildCustomSerializeFlag() {
        // Only bit 1 is defined; parseCustomSerializeFlag masks with 1, so any other bits in an
        // incoming flag are ignored.
        return needSerializeElementClassType ? 1 : 0;
    }

    protected void parseCustomSerializeFlag(int customSerializeFlag) {
        needSerializeElementClassType = ((1 & customSerializeFlag) == 1);
    }

    /**
     * Fixed slot layout shared by appendSerializedArray and updateValueArray; the two must agree.
     */
    public final static int customSerializeFlagIndex = 0;

    public final static int elementArrayIndex = 1;

    public final static int elementClassTypeIndex = 2;

    protected Object[] appendSerializedArray(Object[] targetArray) {
        targetArray[customSerializeFlagIndex] = buildCustomSerializeFlag();
        // A null or empty array is replaced by a typed empty array, so slot 1 always holds an
        // array.
        targetArray[elementArrayIndex] = (elementArray == null || elementArray.length <= 0 ? createArray(0)
                : elementArray);
        if (needSerializeElementClassType) {
            // A null class writes null into slot 2 instead of a name.
            targetArray[elementClassTypeIndex] = (getElementClassType() != null ? getElementClassType().getName()
                    : null);
        }
        return targetArray;
    }

    @Override
    public void setV(Object[] v) {
        // Null input leaves the current state untouched.
        if (v == null)
            return;
        // At least the flag and element slots are required; slot 2 is optional.
        if (v.length < 2)
            throw new IllegalArgumentException(String.format("Expect Array Mininal Size:%s, but acutal size=%s", 2,
                    v.length));
        // The flag must be parsed before updateValueArray, because it decides whether slot 2 is
        // read.
        parseCustomSerializeFlag(IDataValueUtil.getInteger(v, customSerializeFlagIndex));
        updateValueArray(v);
    }

    @SuppressWarnings("unchecked")
    protected void updateValueArray(Object[] v) {
        // The class name is read only when no class is set yet, so a class given to a constructor
        // takes precedence over the serialized name.
        if (needSerializeElementClassType && elementClassType == null) {
            elementClassType = (Class<E>) IDataBeanUtil.getClassByName(
                    IDataValueUtil.getString(v, elementClassTypeIndex));
        }
        JSONArray jsonArray = IDataValueUtil.getJSONArray(v, elementArrayIndex);
        if (jsonArray != null) {
            // Elements are converted to elementClassType; if slot 1 yields no JSONArray, the
            // existing array is kept.
            elementArray = (E[]) IDataJsonUtil.convertFromJSonArray(jsonArray.toArray(), elementClassType);
        }
    }

    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    public boolean isEmpty() {
        return elementArray == null || elementArray.length == 0;
    }

    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    public int size() {
        return elementArray == null ? 0 : elementArray.length;
    }

    @Override
    public void clear() {
        // Installs a new empty typed array rather than null; clear(int) instead gives that many
        // null slots.
        elementArray = createArray(0);
    }

    public void clear(int newSize) {
        elementArray = createArray(newSize);
    }

    @Override
    public void clean() {
        // Keeps the length and nulls every slot, unlike clear().
        for (int i = 0; i < size(); i++) {
            elementArray[i] = null;
        }
    }

    @SuppressWarnings("unchecked")
    protected final E[] createArray(int size) {
        // elementClassType must be non-null, and it becomes the component type of every array this
        // class allocates.
        return (E[]) Array.newInstance(getElementClassType(), size);
    }

    @Override
    public boolean isNotNull(int index) {
        if (index >= 0 && index < size()) {
            // Out-of-range indexes return false rather than throwing, so this doubles as a range
            // check.
            return (elementArray[index] != null);
        }
        return false;
    }

    @Override
    public boolean isValidIndex(int index) {
        return (elementArray != null && index >= 0 && elementArray.length > index);
    }


    public E getByIndex(int index) {
        if (isValidIndex(index)) {
            return elementArray[index];
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public E[] getByIndex(int startIndex, int length) {
        // A negative start is clamped to 0 and the end is capped at the array length. Example:
        // size 5, start 3, length 4 gives copyOfRange(3, 5), which is 2 elements in a new array.
        if (startIndex < 0) {
            startIndex = 0;
        }
        if (startIndex >= size()) {
            return (E[]) Array.newInstance(elementClassType, 0);
        }
        return Arrays.copyOfRange(elementArray, startIndex, Math.min(startIndex + length, elementArray.length));
    }

    /**
     * Grows to exactly endOffset + 1, with the new slots null. Returns true if the array was
     * created or grown, and false if it was already long enough. Example: length 3 with endOffset
     * 5 gives length 6.
     */
    protected boolean ensureCapacity(int endOffset) {
        if (elementArray == null) {
            elementArray = createArray(endOffset + 1);
        } else {
            if (elementArray.length > endOffset) {
                return false;
            }
            elementArray = Arrays.copyOf(elementArray, endOffset + 1);
        }
        return true;
    }

    /**
     * Each call copies the whole array to length + 1, so n single adds copy O(n²) elements in
     * total. Returns the index of the new element, which is the old length. Null values are
     * stored.
     */
    protected int addNewElement(E val) {
        int index = 0;
        if (elementArray == null) {
            elementArray = createArray(1);
        } else {
            // 需要扩容一次
            index = elementArray.length;
            elementArray = Arrays.copyOf(elementArray, index + 1);
        }
        elementArray[index] = val;
        return index;
    }

    protected int[] batchAddElements(E[] vals) {
        return batchAddElements(Arrays.asList(vals));
    }

    @SuppressWarnings("unchecked")
    protected <ITEM> int[] batchAddElements(Collection<ITEM> vals, Function<ITEM, E> elementParserFun) {
        if (vals == null || vals.size() <= 0) {
            return EmptyIndexArray;
        }
        int sourceSize, index = 0;
        if ((sourceSize = vals.size()) > 0) {
            if (elementArray == null) {
                elementArray = createArray(sourceSize);
            } else {
                // 平时扩容,只扩容一次,后续不要再每次扩容成功后,再重新对其进行旧数据的硬拷贝
                index = elementArray.length;
                elementArray = Arrays.copyOf(elementArray, index + sourceSize);
            }
            // The range is computed before filling, from the grown length.
            int[] result = new int[]{index, elementArray.length - 1};
            if (elementParserFun != null) {
                for (ITEM v : vals) {
                    elementArray[index++] = elementParserFun.apply(v);
                }
            } else {
                for (ITEM v : vals) {
                    elementArray[index++] = (E) v;
                }
            }
            return result;
        }
        return EmptyIndexArray;
    }

    protected <ITEM> int[] batchAddElements(Collection<ITEM> vals) {
        return batchAddElements(vals, null);
    }

    @Override
    public E removeByIndex(int index) {
        return removeElementByIndex(index);
    }

    @SuppressWarnings("unchecked")
    protected E removeElementByIndex(int index) {
        // An out-of-range index or null array returns null with no change. A stored null also
        // returns null, so the result alone cannot tell the two cases apart.
        if (elementArray == null || index < 0 || index >= elementArray.length) {
            return null;
        }
        E result = elementArray[index];
        // 尝试性的直接重新放置

        E[] newArray = createArray(elementArray.length - 1);
        // 计算移动部分
        if (newArray.length > 0) {
            if (index > 0) {
                System.arraycopy(elementArray, 0, newArray, 0, index);
            }
        }
        // Copies the prefix, then shifts the suffix left by one. Example: [a,b,c,d] with index 1
        // copies [a], then c and d into slots 1 and 2, giving [a,c,d].
        System.arraycopy(elementArray, index + 1, newArray, index, (elementArray.length - 1 - index));
        elementArray = newArray;
        return result;
    }

    @Override
    public E setElementValue(int index, E val) {
        // Writing past the end grows the array to index + 1, and any gap slots stay null.
        ensureCapacity(index);
        elementArray[index] = val;
        return val;
    }

    @Override
    public void setElementValue(int startOffset, int endOffset, Object newValue) {
        // Throws ClassCastException if newValue is not of the element class. Every slot in the
        // inclusive range gets the same reference.
        E v = elementClassType.cast(newValue);
        int oldSize = size();
        // 扩容
        if (endOffset >= oldSize) {
            ensureCapacity(endOffset);
        }
        for (int i = startOffset; i <= endOffset; i++) {
            elementArray[i] = v;
        }
    }

    @Override
    public E updateElementByIndex(int index, E newValue, IDataMergeStrategy<E> mergeStrategy, boolean autoExpend) {
        // Past the end with autoExpend, newValue is stored directly without merging. In range, the
        // four-argument merge receives the old and new values. Past the end without autoExpend,
        // null is returned and nothing changes.
        if (index >= size() && autoExpend) {
            ensureCapacity(index);
            elementArray[index] = newValue;
        } else if (index < size()) {
            elementArray[index] = mergeStrategy.mergeValue(index, null, elementArray[index], newValue);
        } else {
            // 越界且不自动扩容时跳过
            return null;
        }
        return elementArray[index];
    }

    @Override
    public DataUpdateResultTypeEnum updateValues(int startOffset, int endOffset, E newValue, IDataMergeStrategy<E> mergeStrategy, boolean autoExpend) {
        // 非法赋值策略
        if (startOffset > endOffset) {
            return DataUpdateResultTypeEnum.Skip;
        }
        int totalSize = size();
        if (startOffset < 0) {
            startOffset = 0;
        } else if (startOffset >= totalSize && !autoExpend) {
            return DataUpdateResultTypeEnum.Skip;
        }
        if (endOffset >= totalSize) {
            if (autoExpend) {
                ensureCapacity(endOffset);
            } else {
                // Without expansion the range is cut off at the last existing slot.
                endOffset = totalSize - 1;
            }
        }

        // New is returned only when the whole range lies beyond the old size; a range that
        // straddles the old end reports Merged. Example: size 4, range 2..6 with autoExpend grows
        // to 7 and returns Merged.
        DataUpdateResultTypeEnum result = (startOffset >= totalSize) ? DataUpdateResultTypeEnum.New : DataUpdateResultTypeEnum.Merged;

        for (int i = startOffset; i <= endOffset; i++) {
            // Grown slots pass null as the existing value to the two-argument merge.
            elementArray[i] = mergeStrategy.mergeValue(elementArray[i], newValue);
        }
        return result;
    }

    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    public E[] getElementArray() {
        // Never returns null, but otherwise returns the live backing array, so writes to it change
        // this object.
        return elementArray == null ? createArray(0) : elementArray;
    }

    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    public Class<E> getElementClassType() {
        return elementClassType;
    }

    public void setElementClassType(Class<E> elementClassType) {
        this.elementClassType = elementClassType;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public Iterator<E> iterator() {
        return new ArrayIterator<E>(elementArray);
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public boolean isNeedSerializeElementClassType() {
        return needSerializeElementClassType;
    }

    public void setNeedSerializeElementClassType(boolean needSerializeElementClassType) {
        // Changing this flag changes the serialized length and whether a class name is written.
        this.needSerializeElementClassType = needSerializeElementClassType;
    }

}
