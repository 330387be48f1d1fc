/*
 * A calculation cache that is both a mutable array map and an element lookup, with a capacity
 * reported by totalSize.
 */
package kd.data.driver.common;

import kd.data.disf.model.IElementLookupProvider;
import kd.data.disf.model.IMutableArrayMap;

public interface IDataCalcCacheStorage<K, V> extends IMutableArrayMap<K, V>, IElementLookupProvider<V> {

  int totalSize();

  default int remainSize() {
    // Free capacity: with a totalSize of 100 and 30 entries, this gives 70.
    return totalSize() - size();
  }

  Object reset(Object... params);
}
