/*
 * Walks an array and yields each element paired with its index as a map entry, refilling one
 * shared entry object on every step.
 */
package kd.data.disf.iterators.impl;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import kd.data.disf.model.impl.IDataMapEntry;

public class ArrayEntryIterator<E> implements Iterator<Map.Entry<Integer, E>> {

    private E[] sourceArray;
    private int pos;
    private int size;
    /**
     * The one mutable entry handed back by every next call. A caller that stores entries, for
     * example in a list, must copy key and value, or every stored reference shows the last
     * element.
     */
    private IDataMapEntry<Integer, E> currentRow;

    public ArrayEntryIterator(E[] array) {
        this.currentRow = new IDataMapEntry<>();
        reset(array);
    }

    /**
     * 返回复用的同一Entry对象，其内容随每次调用更新。
     */
    @Override
    public Map.Entry<Integer, E> next() {
        if (pos < size) {
            // The entry is filled before pos advances, so the key is the element's own index: for
            // {"a","b"} the second call yields (1, "b").
            currentRow.reset(pos, sourceArray[pos]);
            pos++;
            return currentRow;
        } else {
            throw new NoSuchElementException("No more elements: " + pos + " / " + size);
        }
    }

    @Override
    public boolean hasNext() {
        return pos < size;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();

    }

    public final void reset(E[] array) {
        this.sourceArray = array;
        this.pos = 0;
        // Null array gives size -1, leaving the iterator empty.
        this.size = (null != array) ? array.length : -1;
    }
}
