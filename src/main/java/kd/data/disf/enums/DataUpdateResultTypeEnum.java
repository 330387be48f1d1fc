package kd.data.disf.enums;

/**
 * 
 *
 *  <br>Details : 
 *  	数组范围更新的结果类型
 */
public enum DataUpdateResultTypeEnum {

	/** 未更新 **/
	Skip,

	/** 新增元素 **/
	New,

	/** 合并到已有元素 **/
	Merged
}
