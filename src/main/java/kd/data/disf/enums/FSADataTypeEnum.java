package kd.data.disf.enums;

/**
 * 
 *
 *  <br>Details : 
 *  	自定义表单字段的数据类型
 */
public enum FSADataTypeEnum {

	/** 整数 **/
	INTEGER_TYPE,

	/** 日期 **/
	DATE_TYPE,

	/** 基础资料(长整数ID) **/
	BASICDATA_TYPE,

	/** 小数 **/
	FLOAT_TYPE
}
