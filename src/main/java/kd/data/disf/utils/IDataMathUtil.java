/*
 * Rounds digit strings as decimal fractions and takes n-th roots through double arithmetic.
 */
package kd.data.disf.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.lang3.StringUtils;

public class IDataMathUtil {
	
	/**
	 * 按指定舍入模式对数字字符串(小数部分)进行舍入
	 * @param sourceString
	 * @param scale
	 * @param roundingMode
	 * @return 舍入后的数字字符串，进位到整数部分时首位为1
	 */
	public static String rounding(String sourceString, int scale, RoundingMode roundingMode){
    	// Treats the digits as a fraction. rounding("9996", 3) rounds 0.9996 to 1.000, whose
    	// unscaled value is 1000, so the carry adds a leading 1. rounding("0049", 2) gives 0,
    	// left-padded to "00".
    	return StringUtils.leftPad(new BigDecimal("0." + sourceString).setScale(scale, roundingMode).unscaledValue().toString(), scale, '0');
    }
    
    public static String rounding(String sourceString, int scale){
    	return rounding(sourceString, scale, RoundingMode.HALF_UP);
    }
    
    /**
     * 四舍五入
     * @param sourceString
     * @return
     */
    public static String rounding(String sourceString){
    	// The scale is one less than the length, so only the last digit is rounded away: "1235"
    	// becomes "124".
    	return rounding(sourceString, sourceString.length() - 1);
    }
    
    /**
     * N次开方
     * @param source
     * @param n
     * @return
     */
    public static BigDecimal nRoot(BigDecimal source, int n) {
    	switch (n) {
		case 0:
			return BigDecimal.ONE;
		case 1:
			return source;
		case 2:
			return BigDecimal.valueOf(Math.sqrt(source.doubleValue()));
		default:
			// Math.pow returns NaN for a negative base with a fractional exponent, so an odd root
			// of a negative number is taken on the absolute value and then negated; -8 with n = 3
			// gives about -2. An even root of a negative number is NaN, which BigDecimal.valueOf
			// rejects with NumberFormatException. Results carry double precision only.
			return BigDecimal.valueOf(source.signum() < 0 && (n & 1) == 1 ? -Math.pow(-source.doubleValue(), 1D / n)
					: Math.pow(source.doubleValue(), 1D / n));
		}
    }
    
    /**
     * N次开方
     * @param source
     * @param n
     * @return
     */
    public static double nRoot(double source, int n) {
    	switch (n) {
		case 0:
			return 0;
		case 1:
			return source;
		case 2:
			return Math.sqrt(source);
		default:
			// Uses the same sign handling as the BigDecimal version; an even root of a negative
			// number stays NaN here.
			return source < 0 && (n & 1) == 1 ? -Math.pow(-source, 1D / n) : Math.pow(source, 1D / n);
		}
    }
    
    /**
     * 开平方
     * @param source
     * @return
     */
    public static BigDecimal sqrt(BigDecimal source) {
    	return BigDecimal.valueOf(Math.sqrt(source.doubleValue()));
    }

}
