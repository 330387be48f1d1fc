package kd.data.disf.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class IDataMathUtil {
	
	/**
	 * 按指定舍入模式对数字字符串(小数部分)进行舍入
	 * @param sourceString
	 * @param scale
	 * @param roundingMode
	 * @return
	 */
	public static String rounding(String sourceString, int scale, RoundingMode roundingMode){
    	return new BigDecimal("0." + sourceString).setScale(scale, roundingMode).toPlainString().substring(2);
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
			return BigDecimal.valueOf(Math.pow(source.doubleValue(), 1D / n));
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
			return Math.pow(source, 1D / n);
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
