/*
 * Tests IDataStorageDimKeyMgr, which gives each member of each dimension a dense integer index.
 * Indexes start at 0 in every dimension and grow by one per new member, whatever order the
 * dimensions are first touched in. The manager can also map raw keys to those indexes in bulk, and
 * its state survives a JSON round trip through its "v" array.
 */
package kd.data.disf.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.data.disf.model.IDimensionKeys;
import kd.data.disf.utils.storage.impl.IDataBaseInnerDimensionKeys;

public class IDataStorageDimKeyMgrTest {

	@Test
	public void encodesDecodesAndRoundTrips() {
		IDataStorageDimKeyMgr<String> mgr = new IDataStorageDimKeyMgr<>();
		// 维度1先于维度0被访问
		assertEquals(Integer.valueOf(0), mgr.getDimKeyInnerIndex(1, "2024", true));
		// registerDimKey assigns indexes in array order.
		assertArrayEquals(new Integer[] { 0, 1 }, mgr.registerDimKey(0, String.class, new String[] { "A", "B" }));
		assertEquals(Integer.valueOf(2), mgr.getDimKeyInnerIndex(0, "C", true));
		assertEquals(Integer.valueOf(1), mgr.getDimKeyInnerIndex(1, "2025", true));
		// Without the add flag an unknown member returns null; an out-of-range dimension returns
		// null even with the flag.
		assertNull(mgr.getDimKeyInnerIndex(0, "D"));
		assertNull(mgr.getDimKeyInnerIndex(3, null, true));
		assertEquals("B", mgr.getDimMemberByIndex(0, 1));
		assertEquals("2025", mgr.getDimMemberByIndex(1, 1));
		assertEquals(new HashSet<>(Arrays.asList("A", "B", "C")), mgr.getDimMembers(0));
		assertEquals(2, mgr.getDimMemberCnt(1));

		// The raw keys 7 and 8 are new members, so 7 gets index 3 in dimension 0 after A, B and C,
		// and 8 gets index 2 in dimension 1 after the two years.
		IDimensionKeys<Integer, Integer> inner = mgr.buildInnerDimensionKeys(
				new IDataBaseInnerDimensionKeys(0).reset(7, 8), null);
		assertEquals(2, inner.size());
		assertEquals(Integer.valueOf(3), inner.getDimensionKeyByIndex(0));
		assertEquals(Integer.valueOf(2), inner.getDimensionKeyByIndex(1));

		IDataStorageDimKeyMgr<String> back = new IDataStorageDimKeyMgr<>();
		// Only the "v" array of the serialized manager is fed back, and that is enough to restore
		// every mapping.
		back.setV(JSON.parseObject(IDataJsonUtil.toJSONString(mgr)).getJSONArray("v").toArray());
		assertEquals(Integer.valueOf(2), back.getDimKeyInnerIndex(0, "C"));
		assertEquals(Integer.valueOf(1), back.getDimKeyInnerIndex(1, "2025"));
		assertEquals("A", back.getDimMemberByIndex(0, 0));
		// E gets 4 because 7 already holds index 3 in the restored dimension 0.
		assertEquals(Integer.valueOf(4), back.getDimKeyInnerIndex(0, "E", true));
	}

	@Test
	public void resetHoldsExactlyTheGivenKeys() {
		// The constructor argument does not set the size; reset replaces the keys, and a null
		// array (cast to pick the varargs overload) empties them.
		IDataBaseInnerDimensionKeys keys = new IDataBaseInnerDimensionKeys(4).reset(7, 8);
		assertEquals(2, keys.size());
		assertEquals(Integer.valueOf(7), keys.getDimensionKeyByIndex(0));
		assertEquals(0, keys.reset((Integer[]) null).size());
	}
}
