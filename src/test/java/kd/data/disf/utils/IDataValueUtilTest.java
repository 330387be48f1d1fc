/*
 * Tests IDataValueUtil's lenient conversions: strings and numbers to typed values, date parsing in
 * several formats and from many threads at once, and guessing a type from text. They also cover
 * reading the {"v":[...]} JSON shapes used by the model classes. rejectsBadInput pins the
 * exceptions thrown for input that is not the expected JSON or target type.
 */
package kd.data.disf.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.lang.IllegalClassException;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.exception.KDException;
import kd.data.disf.enums.DataValueTypeEnum;
import kd.data.disf.model.impl.BasePropModel;
import kd.data.disf.model.impl.IDataAnyValue;
import kd.data.disf.model.impl.IDataMutableArray;
import kd.data.disf.model.impl.IntSizeBitSet;

public class IDataValueUtilTest {

	@Test
	public void coercesLooseValues() {
		assertEquals(Integer.valueOf(12), IDataValueUtil.getInteger("12"));
		assertEquals(Long.valueOf(5), IDataValueUtil.getLong(5));
		assertEquals(new BigDecimal("1.50"), IDataValueUtil.getBigDecimal("1.50"));
		// Boolean text is matched ignoring case.
		assertTrue(IDataValueUtil.getBoolean("Yes"));
		assertFalse(IDataValueUtil.getBoolean("no"));
		assertEquals(IDataDateUtil.getDate(2024, 3, 5), IDataValueUtil.getDate("2024-03-05"));
		// A numeric string passed as Object is taken as epoch milliseconds, not as a formatted
		// date.
		assertEquals(new Date(1000L), IDataValueUtil.getDate((Object) "1000"));
		// Month/day/year text is also accepted.
		assertEquals(IDataDateUtil.getDate(2024, 12, 31), IDataValueUtil.getDate("12/31/2024"));
		Object[] row = { "7", 8L, null };
		assertEquals(Integer.valueOf(7), IDataValueUtil.getInteger(row, 0));
		assertEquals(Long.valueOf(8), IDataValueUtil.getLong(row, 1));
		// Reading past the end of the row gives null rather than an exception.
		assertEquals(null, IDataValueUtil.getDouble(row, 5));
	}

	@Test
	public void parsesDatesFromSeveralThreads() throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<Boolean>> results = new ArrayList<>();
		for (int t = 0; t < 4; t++) {
			int day = t + 1;
			// Each thread parses its own day 2000 times and compares it with the built date; a
			// mismatch would show that parsing shares state across threads.
			results.add(pool.submit(() -> {
				for (int i = 0; i < 2000; i++) {
					if (!IDataDateUtil.getDate(2024, 3, day).equals(IDataValueUtil.getDate("2024-03-0" + day))) {
						return false;
					}
				}
				return true;
			}));
		}
		for (Future<Boolean> result : results) {
			assertTrue(result.get());
		}
		pool.shutdown();
	}

	@Test
	public void detectsDataTypesAndConverts() {
		// The thousands separator is ignored and size picks the type: 12345678901 exceeds
		// Integer.MAX_VALUE (2147483647), so it is Long, and 21 digits exceed Long.MAX_VALUE (19
		// digits), so it is BigInteger.
		assertEquals(Integer.class, IDataValueUtil.parseObjectDataType("1,234"));
		assertEquals(Long.class, IDataValueUtil.parseObjectDataType("12345678901"));
		assertEquals(BigInteger.class, IDataValueUtil.parseObjectDataType("123456789012345678901"));
		assertEquals(Double.class, IDataValueUtil.parseObjectDataType("1.5"));
		assertEquals(Date.class, IDataValueUtil.parseObjectDataType("2024-01-02"));
		assertEquals(Boolean.class, IDataValueUtil.parseObjectDataType("true"));
		assertEquals(String.class, IDataValueUtil.parseObjectDataType("abc"));

		assertEquals(Integer.valueOf(5), IDataValueUtil.convertValue(DataValueTypeEnum.Int, "5"));
		// For BaseProp a plain scalar is kept as a Long id, while a {"v":[...]} object becomes a
		// BasePropModel whose number is the second element.
		assertEquals(Long.valueOf(9), IDataValueUtil.convertValue(DataValueTypeEnum.BaseProp, "9"));
		BasePropModel prop = IDataValueUtil.convertValue(DataValueTypeEnum.BaseProp, JSON.parseObject("{\"v\":[1,\"a\",\"b\"]}"));
		assertEquals("a", prop.getNumber());
	}

	@Test
	public void readsVJson() {
		// toJSONArray unwraps the "v" array of an object string.
		assertArrayEquals(new int[] { 1, 2 }, IDataValueUtil.getIntArray(IDataValueUtil.toJSONArray("{\"v\":[1,2]}")));
		// In each {"v":[...]} entry the leading element differs and decides how the second is
		// typed: "5" comes out as an int and the long number as a Date.
		Map<String, IDataAnyValue> values = IDataValueUtil.parseJsonAnyValueMap("{\"a\":{\"v\":[1,\"5\",null]},\"d\":{\"v\":[2,1700000000000,null]}}");
		assertEquals(5, values.get("a").getValue());
		assertEquals(new Date(1700000000000L), values.get("d").getValue());
		IDataMutableArray<Integer> numbers = new IDataMutableArray<>(Integer.class);
		// Elements are converted to the array's element type, so "2" becomes 2.
		IDataValueUtil.parseArrayMapFromJSONArray(JSON.parseArray("[1,\"2\"]"), numbers);
		assertArrayEquals(new Integer[] { 1, 2 }, numbers.getElementArray());
		// Each element fills 32 bits: 5 sets bits 0 and 2, and Integer.MIN_VALUE in the second
		// element sets only its top bit, 32 + 31 = 63.
		IntSizeBitSet bits = IDataValueUtil.parseIntSizeBitSet(JSON.parseArray("[5, -2147483648]"));
		assertTrue(bits.get(0) && bits.get(2) && bits.get(63));
		assertFalse(bits.get(1) || bits.get(62) || bits.get(64));
	}

	@Test
	public void rejectsBadInput() {
		try {
			// A number is neither a JSON array nor JSON text, so IllegalClassException is
			// expected; plain text passed to toJSONObject fails the same way.
			IDataValueUtil.toJSONArray(12);
			throw new AssertionError();
		} catch (IllegalClassException expected) {
		}
		try {
			IDataValueUtil.toJSONObject("text");
			throw new AssertionError();
		} catch (IllegalClassException expected) {
		}
		try {
			// A Date cannot be built from a JSON array, which is reported as KDException.
			IDataValueUtil.jsonArrayToObject(JSON.parseArray("[1]"), Date.class);
			throw new AssertionError();
		} catch (KDException expected) {
		}
	}
}
