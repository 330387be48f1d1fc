package kd.data.disf.enums;

/**
 * 
 *
 *  <br>Details : 
 *  	以字节码存储的枚举，字节码写入"v"序列化数组，需保证稳定且唯一
 *
 * @param <T> 枚举类型
 */
public interface IByteCodeEnum<T> {

	/**
	 * @return 枚举对应的字节码
	 */
	public byte getCode();

	/**
	 * @return 枚举字节码的字符串形式
	 */
	public String getCodeString();

	/**
	 * 根据字节码获取枚举
	 * @param enumType 枚举类型
	 * @param code 字节码
	 * @return 对应的枚举，空值或未知字节码返回null
	 */
	public static <E extends Enum<E> & IByteCodeEnum<E>> E getEnum(Class<E> enumType, Byte code) {
		if (code != null) {
			for (E val : enumType.getEnumConstants()) {
				if (val.getCode() == code.byteValue()) {
					return val;
				}
			}
		}
		return null;
	}
}
