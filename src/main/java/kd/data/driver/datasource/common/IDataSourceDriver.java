/*
 * Defines a data source driver identified by a key and a version. Callers ask which methods and
 * common functions it supports, then read parameter values and source fields, fetch field values,
 * obtain column value converters and run queries. The default queryDataValues overload runs the
 * query and hands any non-empty result set, together with the request, to a consumer.
 */
package kd.data.driver.datasource.common;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.function.BiFunction;

public interface IDataSourceDriver {

  /**
   * Common functions a driver may support, each with a numeric code; no listed constant uses code
   * 2.
   */
  enum DataSourceDriverCommonFunc{
    /**
     * 数据预览
     */
    FUN_Preview_Data(0),
    FUN_Custom_Data_Filter(1),
    FUN_SupportHierarchy(3)
    ;

    private DataSourceDriverCommonFunc(int code) {
      this.code = code;
    }

    int code;
  }



  String getDriverKey();

  String getDriverVersion();

  Class getMethodReturnType(String methodName, Object... methodParam);

  boolean supportMethod(String methodName, Object... methodParam);

  boolean supportFunction(DataSourceDriverCommonFunc func, Object... methodParam);

  Object getParamValue(String queryParamName, Object... methodParam);

  Collection<Object> getSrcFields(String methodName, Object... methodParam);

  Object getFieldValues(Collection<Object> fieldModels, Object... queryParamValues);

  default Object getFieldValues(Object fieldModel, Object... queryParamValues) {
    // Wraps the single field model in a one-element list and delegates to the collection form.
    return getFieldValues(Collections.singletonList(fieldModel), queryParamValues);
  }

  <DIM_NUMBER extends Serializable, DIM_MEM_ID extends Serializable> IColumnValueConverter<DIM_NUMBER, Object[][]>
  getColumnValueConverter(IDimFieldConverterQueryInfo<DIM_NUMBER, DIM_MEM_ID> queryInfo);

  default <R> R queryDataValues(IQueryRequesterInfo queryParams,
                                BiFunction<IDataQueryResultSet, IQueryRequesterInfo, R> queryDataConsumer) {
    IDataQueryResultSet queryResultSet = queryDataValues(queryParams);
    // A null or empty result set skips the consumer and returns null, so the consumer only ever
    // receives a set with at least one row.
    if (queryResultSet == null || !queryResultSet.hasNext()) {
      return null;
    }
    return queryDataConsumer.apply(queryResultSet, queryParams);
  }

  IDataQueryResultSet queryDataValues(IQueryRequesterInfo queryParams);

}
