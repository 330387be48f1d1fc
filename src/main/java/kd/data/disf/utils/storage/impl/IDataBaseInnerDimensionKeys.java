/*
 * Stores the member key of each dimension as an Integer, at the array position of that dimension,
 * so a dimension key and its index are the same number. Lookups by key and by index both read the
 * backing IDataMutableArray. Iteration walks its element array as map entries, and copy duplicates
 * that array. reset replaces every key at once, and setDimValue writes a single slot.
 */
package kd.data.disf.utils.storage.impl;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import kd.data.disf.iterators.impl.ArrayEntryIterator;
import kd.data.disf.model.IDimensionKeys;
import kd.data.disf.model.impl.IDataMutableArray;
import kd.data.disf.utils.IDataJsonArraySerialization;

public class IDataBaseInnerDimensionKeys implements IDimensionKeys<Integer, Integer>, IDataJsonArraySerialization {

  private static final long serialVersionUID = -1456291690433146428L;

  /**
   * Slot i holds the member key of dimension i; every accessor below reads or writes this one
   * array.
   */
  protected IDataMutableArray<Integer> dimMemberInnerKeys;

  public IDataBaseInnerDimensionKeys() {
    this.dimMemberInnerKeys = new IDataMutableArray<>(Integer.class);
  }

  public IDataBaseInnerDimensionKeys(int dimCnt) {
    this.dimMemberInnerKeys = new IDataMutableArray<>(dimCnt, Integer.class);
  }


  @Override
  public Iterator<Map.Entry<Integer, Integer>> iterator() {
    return new ArrayEntryIterator<>(this.dimMemberInnerKeys.getElementArray());
  }

  @Override
  public Integer getDimensionKey(Integer dimKey) {
    return this.dimMemberInnerKeys.getByIndex(dimKey);
  }

  @Override
  public Integer getDimensionKeyByIndex(int dimIndex) {
    return this.dimMemberInnerKeys.getByIndex(dimIndex);
  }

  @Override
  public int getDimensionIndex(Integer dimKey) {
    // The mapping is the identity: dimension key 2 is index 2. That is why getDimensionKey passes
    // its argument straight to getByIndex.
    return dimKey;
  }
  @Override
  public IDimensionKeys<Integer, Integer> copy() {
    IDataBaseInnerDimensionKeys result = new IDataBaseInnerDimensionKeys();
    // The element array is duplicated with Arrays.copyOf, so a later setDimValue on either object
    // leaves the other unchanged. The element class and the serialize-class flag are carried over
    // as well.
    result.dimMemberInnerKeys=new IDataMutableArray<>(Arrays.copyOf(this.dimMemberInnerKeys.getElementArray(), this.dimMemberInnerKeys.getElementArray().length), this.dimMemberInnerKeys.getElementClassType());
    result.dimMemberInnerKeys.setNeedSerializeElementClassType(this.dimMemberInnerKeys.isNeedSerializeElementClassType());
    return result;
  }

  public IDataBaseInnerDimensionKeys reset(Integer... innerDimKeys) {
    // Both branches clear first, so a null array just leaves the keys empty. A non-null array then
    // appends its keys in order, so reset(5, 7) gives dimension 0 → 5 and dimension 1 → 7.
    if (innerDimKeys == null) {
      this.dimMemberInnerKeys.clear();
    } else {
      this.dimMemberInnerKeys.clear();
      this.dimMemberInnerKeys.batchAdd(innerDimKeys);
    }
    return this;
  }

  public Integer setDimValue(int dimIndex, Integer dimMemberValue) {
    return this.dimMemberInnerKeys.setElementValue(dimIndex, dimMemberValue);
  }

  @Override
  public boolean isEmpty() {
    return this.dimMemberInnerKeys.isEmpty();
  }

  @Override
  public int size() {
    return this.dimMemberInnerKeys.size();
  }

  @Override
  public Object[] getV() {
    return null;
  }

  @Override
  public void setV(Object[] v) {

  }
}
