/*
 * Walks an array from index 0, returning each element once; reset(array) rebinds it and reset()
 * rewinds it, and remove is not supported.
 */
package kd.data.disf.iterators;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class IDataArrayIterator<E> implements Iterator<E> {

    private E[] sourceArray;
    private int pos;
    private int size;

    public IDataArrayIterator(E[] array) {
        reset(array);
    }

    @Override
    public E next() {
        if (pos < size)
            return sourceArray[pos++];
        else
            throw new NoSuchElementException("No more elements: " + pos + " / " + size);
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
        // A null array gets size -1, so pos 0 < -1 is false: the iterator is empty instead of
        // failing on the null reference.
        this.size = (null != array) ? array.length : -1;
        this.pos = 0;
    }

    public void reset() {
        // Rewinds over the same array, keeping the length stored by the last reset(array).
        this.pos = 0;
    }
}
