/*
 * Iterates a window of a value array and pairs each value with the key that the supplied map
 * points at that slot. reset inverts the key-to-index map once into an index-to-key array. next
 * then fills one reused entry from both arrays at the same position. The window starts at startPos
 * and covers at most limitLength slots, clamped to the array's end.
 */
package kd.data.disf.iterators.impl;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import kd.data.disf.model.impl.IDataMapEntry;

/**
 * <b>迭代值数组，并通过索引映射（Key -&gt; 数组下标）获取对应Key，组成Entry&lt;K,V&gt;对象。</b>
 */
public class ArrayMapEntryIterator<K, V> implements Iterator<Map.Entry<K, V>> {

    private V[] sourceArray;
    /**
     * Inverse of the index map: slot i holds the key mapped to i, or null when none is. When
     * several keys share an index, the one visited last in the map's iteration wins.
     */
    private Object[] indexKeyArray;
    private IDataMapEntry<K, V> currentEntry;
    private int pos;
    private int limitSize;

    public ArrayMapEntryIterator(V[] array, Map<K, Integer> indexMap) {
        this(array, indexMap, 0, Integer.MAX_VALUE);
    }

    public ArrayMapEntryIterator(V[] array, Map<K, Integer> indexMap, int startPos, int limitLength) {
        reset(array, indexMap, startPos, limitLength);
    }

    @Override
    public Map.Entry<K, V> next() {
        // The key is read before pos is post-incremented, so key and value come from the same
        // slot; the key may be null.
        if (pos < limitSize)
            return currentEntry.reset((K) indexKeyArray[pos], sourceArray[pos++]);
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
        // A null or empty array, or a start at or past the end, sets limitSize to 0, so hasNext is
        // false whatever pos is.
        if ((null == array) || (srcArraySize = array.length) <= 0 || startPos >= srcArraySize) {
            this.limitSize = 0;
            return;
        }
        // Compares the remaining length instead of adding, so a limitLength of Integer.MAX_VALUE
        // does not overflow. Example: length 10, startPos 3, limitLength 4: 7 > 4, so limitSize is
        // 7 and indexes 3..6 are read. With MAX_VALUE, limitSize is 10.
        if (srcArraySize - startPos > limitLength)
            this.limitSize = startPos + limitLength;
        else
            this.limitSize = srcArraySize;
        // Sized to the whole array, not the window, because map values index the full array; a
        // value outside 0..length-1 throws ArrayIndexOutOfBoundsException here.
        indexKeyArray = new Object[srcArraySize];
        if ((null != indexMap) && !indexMap.isEmpty()) {
            for (Map.Entry<K, Integer> en : indexMap.entrySet())
                indexKeyArray[en.getValue()] = en.getKey();
        }
        currentEntry = new IDataMapEntry<>();
    }

    public Map.Entry<K, V>[] getEntriesArray() {
        // Builds fresh entries from index 0 up to limitSize, independent of startPos and pos: with
        // startPos 3 and limitSize 7 it returns slots 0..6.
        IDataMapEntry<K, V>[] result = new IDataMapEntry[limitSize];
        for (int i = 0; i < limitSize; i++) {
            result[i] = new IDataMapEntry<>((K) indexKeyArray[i], sourceArray[i]);
        }
        return result;
    }

    public int getPos() {
        // Index that the next call to next will read.
        return pos;
    }

    public int getLimitSize() {
        return limitSize;
    }
}
