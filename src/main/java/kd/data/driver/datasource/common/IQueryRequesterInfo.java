/*
 * Describes one query request: business parameters, filters keyed by field, ordering, and paging
 * by page size and position.
 */
package kd.data.driver.datasource.common;

import java.util.List;
import java.util.Map;

/**
 * 定义数据查询的基本内容
 *
 */
public interface IQueryRequesterInfo {

  /**
   * 查询的业务参数
   */
  public Object[] getQueryParams();

  /**
   * 获取过滤条件
   */
  public Map<String, List<Object>> getQueryFilterParams();

  public Object[] getQueryOrderParams();

  public long getPageSize();

  public long getPagePos();
}
