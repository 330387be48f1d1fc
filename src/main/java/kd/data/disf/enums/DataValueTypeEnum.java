/*
 * Byte-coded kinds of data value. getEnum finds a constant by scanning for its code, and
 * getCodeString gives the code as decimal text, e.g. "3" for Double.
 */
package kd.data.disf.enums;

/**
 * 
 *
 *  <br>Details : 
 *  	数据值类型，字节码存储于"v"序列化数组中
 */
public enum DataValueTypeEnum implements IByteCodeEnum<DataValueTypeEnum> {

	Int((byte) 1),

	Date((byte) 2),

	Double((byte) 3),

	String((byte) 4),

	BaseProp((byte) 5),

	Bool((byte) 6);

	private final byte code;

	private DataValueTypeEnum(byte code) {
		this.code = code;
	}

	@Override
	public byte getCode() {
		return code;
	}

	@Override
	public java.lang.String getCodeString() {
		// Written as java.lang.String because the constant String hides that simple name inside
		// this enum.
		return java.lang.String.valueOf(code);
	}

	/**
	 * 根据字节码获取枚举
	 * @param code 字节码
	 * @return 对应的枚举，空值或未知字节码返回null
	 */
	public static DataValueTypeEnum getEnum(Byte code) {
		return IByteCodeEnum.getEnum(DataValueTypeEnum.class, code);
	}
}
