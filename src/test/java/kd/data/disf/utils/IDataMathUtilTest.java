/*
 * Tests IDataMathUtil's digit rounding on numeric strings and its n-th root and square root for
 * double and BigDecimal values.
 */
package kd.data.disf.utils;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.junit.Test;

public class IDataMathUtilTest {

	@Test
	public void roundsDigitsAndTakesRoots() {
		// The second argument is how many leading digits stay: 12567 read as 12.567 rounds to 13,
		// or to 12 when rounding DOWN.
		assertEquals("13", IDataMathUtil.rounding("12567", 2));
		assertEquals("12", IDataMathUtil.rounding("12567", 2, RoundingMode.DOWN));
		// With no digit count, four digits are kept, and 1234.5 rounds up to 1235.
		assertEquals("1235", IDataMathUtil.rounding("12345"));
		// Leading zeros count as digits and are kept in the result.
		assertEquals("00000001", IDataMathUtil.rounding("000000012", 8));
		// 99.5 rounds up to 100, one digit longer than asked.
		assertEquals("100", IDataMathUtil.rounding("995", 2));
		assertEquals(3.0, IDataMathUtil.nRoot(27.0, 3), 1e-9);
		assertEquals(4.0, IDataMathUtil.nRoot(16.0, 2), 1e-9);
		assertEquals(0, new BigDecimal("2").compareTo(IDataMathUtil.nRoot(new BigDecimal("8"), 3)));
		// A root degree of zero gives ONE.
		assertEquals(BigDecimal.ONE, IDataMathUtil.nRoot(new BigDecimal("8"), 0));
		assertEquals(0, new BigDecimal("1.5").compareTo(IDataMathUtil.sqrt(new BigDecimal("2.25"))));
	}
}
