package kd.data.driver.datasource.common;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * 获取维度字段及其成员ID的查询信息。
 *
 * @param <DIM_NUMBER> 维度字段唯一键
 * @param <DIM_MEM_ID> 维度成员ID
 */
public interface IDimFieldConverterQueryInfo<DIM_NUMBER extends Serializable, DIM_MEM_ID extends Serializable> {

  /**
   * 获取数据转换的自定义参数列表
   *
   * @return 自定义的数据转换的控制参数
   */
  Object[] getQueryParam();

  /**
   * <pre>
   *  获取需要进行编号转换的维度字段列表
   * </pre>
   * @param needQueryData 是否需要获取查询出的转换字段的数据
   * @return 需要进行编号转换的维度字段
   */
  DIM_NUMBER[] getDimFieldInfo(boolean needQueryData);

  /**
   * 维度成员ID值过滤信息
   *
   * @return 维度字段及其对应的维度成员ID
   */
  Map<DIM_NUMBER, Set<DIM_MEM_ID>> getFilterDimMembers();

}
