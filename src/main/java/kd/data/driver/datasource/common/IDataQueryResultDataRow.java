/*
 * One row of a query result. Values are read by column index or by name, the typed getters return
 * a column as a specific type, and the wrapped source row can be read or replaced.
 */
package kd.data.driver.datasource.common;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import kd.data.driver.datasource.enums.SelectDimTypeEnum;

/**
 * 定义了数据返回行的基本获取方法
 *
 */
public interface IDataQueryResultDataRow<ROW> {

  /**
   * 数据行元信息
   *
   * @return 数据元对象
   */
  IDataQueryResultMeta getMeta();

  Object getRowId();

  /**
   * For each select dimension type, gives the column indexes used to read that part of the row
   * key.
   */
  Map<SelectDimTypeEnum, Integer[]> getRowKeyReadIndex();

  Object get(int index);

  Object get(String name);

  ROW getSourceRow();

  /**
   * Returns the row itself through its interface, so calls can be chained.
   */
  IDataQueryResultDataRow<ROW> setSourceRow(ROW row);

  Boolean getBoolean(int index);

  Date getDate(int index);

  String getString(int index);

  BigDecimal getBigDecimal(int index);

  Long getLong(int index);

  Integer getInteger(int index);

  Short getShort(int index);

  Byte getByte(int index);

  Double getDouble(int index);

  Float getFloat(int index);
}
