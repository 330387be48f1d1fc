/*
 * Iterates over query result rows and also exposes column metadata and the underlying source.
 * Getting the size or peeking at the first row is optional; callers check the matching support
 * flag first.
 */
package kd.data.driver.datasource.common;

import java.util.Iterator;

public interface IDataQueryResultSet<DS, ROW> extends Iterator<IDataQueryResultDataRow<ROW>> {

  public IDataQueryResultMeta getRowMeta();

  public DS getSource();

  public int getSize();

  public boolean supportGetSize();

  public boolean supportPeekFirstRow();

  public ROW peekFirstRow();

  @Override
  boolean hasNext();

  @Override
  IDataQueryResultDataRow<ROW> next();
}
