package kd.data.driver.datasource.common;

import java.io.Serializable;

/**
 * <pre>
 *  数据列的取值转换器
 * </pre>
 * @param <T> 数据源输入数据类型
 * @param <R> 返回的数据类型
 *
 */
public interface IColumnValueConverter<T, R> extends Serializable {

  /**
   * 若存在多种类型的数据需要转换，category表明了类型的转换参数配置
   *
   * @param category     转换数据的类型索引，默认为0
   * @param srcValue     输入的数据源数据，如数字键、名称等
   * @param controlParam 转换的上下文参数配置，如过滤条件(Map/List）等
   * @return R 数据转换的结果对象
   */
  R convert(int category, T srcValue, Object... controlParam);

  /**
   * 默认的数据获取转换方法，使用类型索引0
   *
   * @param srcValue     输入的数据源数据，如数字键、名称等
   * @param controlParam 转换的上下文参数配置，如过滤条件(Map/List）等
   * @return R 数据转换的结果对象
   */
  default R defaultConvert(T srcValue, Object... controlParam) {
    // Category 0 is the default configuration. controlParam is forwarded as given.
    return convert(0, srcValue, controlParam);
  }

  /**
   * <pre>
   *  若存在多种类型的数据需要转换，category表明了类型的转换参数配置的个数
   * </pre>
   * @param category 获取控制参数
   * @return 转换参数配置的数量
   */
  int getCategoryCnt(int category);

}
