/*
 * Walks a window of a value array, as the single-key variant does, but pairs each value with an
 * array of every key the map assigns to that index. reset groups keys per index in linked lists,
 * then turns the lists inside the limit into typed arrays. Those arrays are created by reflection
 * from keyClassType, so the constructor sets that class before calling reset. next refills one
 * shared entry object for each value.
 */
package kd.data.disf.iterators.impl;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.NoSuchElementException;

import kd.data.disf.model.impl.IDataMapEntry;

/**
 * <b>迭代值数组，并通过索引映射（Key -&gt; 数组下标）收集同一下标对应的全部Key，组成Entry&lt;K[],V&gt;对象。</b>
 */
public class ArrayMapMultiKeyEntryIterator<K, V> implements Iterator<Map.Entry<K[], V>> {

    private V[] sourceArray;
    private K[][] indexKeyArray;
    /**
     * Needed to create real K[] arrays at run time, since the generic type is erased; it must be
     * set before reset runs.
     */
    private Class<K> keyClassType;
    private IDataMapEntry<K[], V> currentEntry;
    private int pos;
    private int limitSize;

    public ArrayMapMultiKeyEntryIterator(V[] array, Map<K, Integer> indexMap, Class<K> keyClassType) {
        this(array, indexMap, keyClassType, 0, Integer.MAX_VALUE);
    }

    public ArrayMapMultiKeyEntryIterator(V[] array, Map<K, Integer> indexMap, Class<K> keyClassType, int startPos,
            int limitLength) {
        this.keyClassType = keyClassType;
        reset(array, indexMap, startPos, limitLength);
    }

    @Override
    public Map.Entry<K[], V> next() {
        if (pos < limitSize)
            return currentEntry.reset(indexKeyArray[pos], sourceArray[pos++]);
        else
            throw new NoSuchElementException("No more elements: " + pos + " / " + limitSize);
    }

    @Override
    public boolean hasNext() {
        return pos < limitSize;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    public final void reset(V[] array, Map<K, Integer> indexMap, int startPos, int limitLength) {
        this.sourceArray = array;
        this.pos = startPos;
        int srcArraySize = -1;
        // Same empty cases as the single-key variant: limitSize 0 and no key arrays built.
        if ((null == array) || (srcArraySize = array.length) <= 0 || startPos >= srcArraySize) {
            this.limitSize = 0;
            return;
        }
        // Same clamp as the single-key variant: the window ends at startPos + limitLength or at
        // the array end, whichever comes first.
        if (srcArraySize - startPos > limitLength)
            this.limitSize = startPos + limitLength;
        else
            this.limitSize = srcArraySize;
        // Grouping buffer sized to the full array, because map values are full-array indexes.
        LinkedList<K>[] bufIndexKeyArray = (LinkedList<K>[]) Array.newInstance(LinkedList.class, srcArraySize);
        // Creates limitSize rows, each a zero-length key array, so an index no key maps to yields
        // an empty array rather than null.
        indexKeyArray = (K[][]) Array.newInstance(getKeyClassType(), limitSize, 0);
        if ((null != indexMap) && !indexMap.isEmpty()) {
            for (Map.Entry<K, Integer> en : indexMap.entrySet()) {
                LinkedList<K> keyList = null;
                // Example: map {"a"→2, "b"→2, "c"→0} leaves a list with a and b, in the map's
                // iteration order, at index 2, and c at index 0.
                if (null == (keyList = bufIndexKeyArray[en.getValue()])) {
                    keyList = new LinkedList<>();
                    bufIndexKeyArray[en.getValue()] = keyList;
                }
                keyList.add(en.getKey());
            }
            // Only indexes below limitSize are turned into arrays; keys pointing at or past
            // limitSize are grouped but never exposed.
            for (int i = 0; i < limitSize; i++) {
                if (bufIndexKeyArray[i] != null) {
                    indexKeyArray[i] = bufIndexKeyArray[i].toArray((K[]) Array.newInstance(keyClassType, 0));
                }
            }
        }
        currentEntry = new IDataMapEntry<>();
    }

    public Map.Entry<K[], V>[] getEntriesArray() {
        // Copies rows from index 0 to limitSize, independent of startPos and the current position.
        IDataMapEntry<K[], V>[] result = new IDataMapEntry[limitSize];
        for (int i = 0; i < limitSize; i++) {
            result[i] = new IDataMapEntry<>(indexKeyArray[i], sourceArray[i]);
        }
        return result;
    }

    public Class<K> getKeyClassType() {
        return keyClassType;
    }

    public int getPos() {
        return pos;
    }

    public int getLimitSize() {
        return limitSize;
    }
}
