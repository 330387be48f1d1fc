/*
 * Checks the iterator implementations: over arrays, over index-keyed entries, over array values
 * matched to a key-to-index map, over a property read from each object, and over the leaf values
 * of a tree. drain collects whatever remains in an iterator.
 */
package kd.data.disf.iterators.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.junit.Test;

import kd.bos.exception.KDBizException;
import kd.data.disf.iterators.IDataArrayIterator;
import kd.data.disf.iterators.IDataTreeIterator;
import kd.data.disf.model.impl.BasePropModel;

public class IteratorsTest {

	private static <E> List<E> drain(Iterator<E> it) {
		List<E> result = new ArrayList<>();
		while (it.hasNext()) {
			result.add(it.next());
		}
		return result;
	}

	@Test
	public void arrayIterators() {
		ArrayIterator<String> it = new ArrayIterator<>(new String[] { "a", "b" });
		assertEquals(Arrays.asList("a", "b"), drain(it));
		// reset rewinds to the first element.
		it.reset();
		assertEquals("a", it.next());
		// A null array gives an empty iterator.
		assertFalse(new ArrayIterator<String>(null).hasNext());
		IDataArrayIterator<Integer> ints = new IDataArrayIterator<>(new Integer[] { 1 });
		assertEquals(Arrays.asList(1), drain(ints));
		try {
			// Past the end, next throws NoSuchElementException instead of returning null.
			ints.next();
			throw new AssertionError();
		} catch (NoSuchElementException expected) {
		}
	}

	@Test
	public void entryIterators() {
		// Entries pair each value with its index as the key.
		Map.Entry<Integer, String> first = new ArrayEntryIterator<>(new String[] { "x", "y" }).next();
		assertEquals(Integer.valueOf(0), first.getKey());
		assertEquals("x", first.getValue());

		Map<String, Integer> indexMap = new LinkedHashMap<>();
		indexMap.put("k0", 0);
		indexMap.put("k2", 2);
		// Two keys map to index 2, and index 1 has no key.
		indexMap.put("alias2", 2);
		String[] values = { "v0", "v1", "v2" };
		List<String> keys = new ArrayList<>();
		// Starting at 1 skips v0; index 1 comes out with key null and index 2 with alias2, the key
		// inserted last for it. An end of 5, past the array length, still stops after v2, as does
		// Integer.MAX_VALUE.
		for (Iterator<Map.Entry<String, String>> it = new ArrayMapEntryIterator<>(values, indexMap, 1, 5); it.hasNext();) {
			Map.Entry<String, String> en = it.next();
			keys.add(en.getKey() + "=" + en.getValue());
		}
		assertEquals(Arrays.asList("null=v1", "alias2=v2"), keys);
		assertEquals(2, drain(new ArrayMapEntryIterator<>(values, indexMap, 1, Integer.MAX_VALUE)).size());

		// The multi-key form lists every key for an index; the test sorts k2 and alias2 rather
		// than relying on their order.
		ArrayMapMultiKeyEntryIterator<String, String> multi = new ArrayMapMultiKeyEntryIterator<>(values, indexMap, String.class);
		assertArrayEquals(new String[] { "k0" }, multi.next().getKey());
		multi.next();
		Map.Entry<String[], String> third = multi.next();
		assertEquals("v2", third.getValue());
		assertEquals(Arrays.asList("alias2", "k2"), sorted(third.getKey()));
		assertFalse(multi.hasNext());
	}

	private static List<String> sorted(String[] keys) {
		List<String> result = new ArrayList<>(Arrays.asList(keys));
		result.sort(null);
		return result;
	}

	@Test
	public void classPropertyValues() {
		BasePropModel[] models = { new BasePropModel(1L, "a", "A"), null, new BasePropModel(2L, "b", "B") };
		// Calls getNumber on each element by name; a null element yields null instead of failing.
		assertEquals(Arrays.asList("a", null, "b"), drain(new ClassPropertyValueIterator<String>(models, "getNumber")));
		// The list form takes the element class explicitly.
		assertEquals(Arrays.asList("A", "B"), drain(new ClassPropertyValueIterator<String>(
				Arrays.asList(models[0], models[2]), BasePropModel.class, "getName")));
		try {
			// An unknown method name fails at construction with KDBizException.
			new ClassPropertyValueIterator<String>(models, "getNothing");
			throw new AssertionError();
		} catch (KDBizException expected) {
		}
	}

	private static IDataTreeIterator node(boolean leaf, Object... children) {
		// A tree node with a fixed leaf flag and children; a leaf's children are the values the
		// iterator returns.
		return new IDataTreeIterator() {
			@Override
			public boolean isLeafBranch(Object... objects) {
				return leaf;
			}

			@Override
			public Iterator<?> getChildIterator(Object... params) {
				return Arrays.asList(children).iterator();
			}
		};
	}

	@Test
	public void treeModelIteratesLeafValuesInOrder() {
		// Depth-first over the leaves in order: [1,2], then an empty leaf, then [3] gives 1, 2, 3.
		IDataTreeIterator root = node(false, node(true, 1, 2), node(true), node(true, 3));
		assertEquals(Arrays.asList(1, 2, 3), drain(new IDataTreeModelIterator(root)));
		assertFalse(new IDataTreeModelIterator(null).hasNext());
		// 空分支：跳过而不返回节点，也不提前结束
		assertEquals(Arrays.asList(6, 7), drain(new IDataTreeModelIterator(node(false, node(true), node(true, 6, 7)))));
		// An empty inner branch between two leaves is skipped the same way.
		assertEquals(Arrays.asList(1, 2), drain(new IDataTreeModelIterator(node(false, node(true, 1), node(false, node(true)), node(true, 2)))));
	}
}
