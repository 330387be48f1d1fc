/*
 * Tests IDataStringUtil's joining, splitting and SQL placeholder helpers, and IDataCommonUtil's
 * small map builders and collection-to-array conversions.
 */
package kd.data.disf.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class StringAndCommonUtilTest {

	@Test
	public void stringHelpers() {
		// Null elements are skipped and a comma is the default separator; a null collection gives
		// the fallback text.
		assertEquals("a,c", IDataStringUtil.collectionToString(Arrays.asList("a", null, "c")));
		assertEquals("-", IDataStringUtil.collectionToString(null, ";", "-"));
		assertEquals("1;2", IDataStringUtil.arrayToString(new Object[] { 1, 2 }, ";"));
		// An empty array gives null, not an empty string.
		assertNull(IDataStringUtil.arrayToString(new Object[0], ";"));
		// Empty items are dropped by default; with false they are kept.
		assertEquals(Arrays.asList("a", "b"), IDataStringUtil.stringToList("a,,b"));
		// Each character of ";|" acts as a separator, so the adjacent ';' and '|' leave an empty
		// item between them.
		assertEquals(Arrays.asList("a", "", "b"), IDataStringUtil.stringToList("a;|b", false, ";|"));
		assertEquals("?,?,?", IDataStringUtil.buildSQLParamHolders(3));
		// Zero placeholders give an empty string.
		assertEquals("", IDataStringUtil.buildSQLParamHolders(0));
		assertArrayEquals(new String[] { "5", "6", "7" }, IDataStringUtil.buildSequenceArray(5, 3));
		// The expected result steps by two from 1 up to 5.
		assertArrayEquals(new String[] { "1", "3", "5" }, IDataStringUtil.buildSequenceArray(1, 5, 4, 2));
	}

	@Test
	public void commonHelpers() {
		Map<String, Integer> map = IDataCommonUtil.tripleValueMap("a", 1, "b", 2, "c", 3);
		assertEquals(3, map.size());
		assertEquals(Integer.valueOf(2), IDataCommonUtil.twoValueMap("a", 1, "b", 2).get("b"));
		assertEquals(Integer.valueOf(1), IDataCommonUtil.singleValueMap("a", 1).get("a"));
		assertArrayEquals(new Long[] { 4L }, IDataCommonUtil.singleValueToArray(4L));

		// Element 1 is taken from each array; the one-element array has none, so the "-" default
		// is used.
		assertEquals(Arrays.asList("b", "-"), IDataCommonUtil.multipleValueListToSingleValueList(
				Arrays.asList(new String[] { "a", "b" }, new String[] { "c" }), 1, "-"));
		// Elements are converted to the target type, and null stays null.
		assertArrayEquals(new BigDecimal[] { new BigDecimal("1.5"), null },
				IDataCommonUtil.convertCollectionToArrayEx(Arrays.asList("1.5", null), BigDecimal.class));
		assertArrayEquals(new Integer[] { 3 }, IDataCommonUtil.convertCollectionToArrayEx(Arrays.asList("3"), Integer.class));
		assertArrayEquals(new String[] { "x" }, IDataCommonUtil.convertArrayElementType(new Object[] { "x" }, String.class));
		assertNull(IDataCommonUtil.convertCollectionToArray(null, String.class));
		try {
			// convertCollectionToArray does not convert, so an Integer placed in a String array
			// fails with ClassCastException.
			IDataCommonUtil.convertCollectionToArray(Arrays.asList(1), String.class);
			throw new AssertionError();
		} catch (ClassCastException expected) {
		}
	}
}
