/*
 * Byte-coded dimension kinds of a data source field. getEnum scans the constants for a matching
 * code and gives null for a null or unknown code, and getCodeString gives the code as decimal
 * text, e.g. "2" for Hierarchy.
 */
package kd.data.disf.enums;

/**
 * 
 *
 *  <br>Details : 
 *  	数据源字段的维度类型，字节码存储于"v"序列化数组中
 */
public enum DimensionTypeEnum implements IByteCodeEnum<DimensionTypeEnum> {

	/** 普通维度 **/
	Normal((byte) 1),

	/** 层级维度 **/
	Hierarchy((byte) 2),

	/** 期间维度 **/
	Period((byte) 3),

	/** 度量 **/
	Measure((byte) 4);

	private final byte code;

	private DimensionTypeEnum(byte code) {
		this.code = code;
	}

	@Override
	public byte getCode() {
		return code;
	}

	@Override
	public String getCodeString() {
		return String.valueOf(code);
	}

	/**
	 * 根据字节码获取枚举
	 * @param code 字节码
	 * @return 对应的枚举，空值或未知字节码返回null
	 */
	public static DimensionTypeEnum getEnum(Byte code) {
		return IByteCodeEnum.getEnum(DimensionTypeEnum.class, code);
	}
}
