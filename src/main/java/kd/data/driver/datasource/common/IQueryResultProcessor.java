/*
 * Turns a query result set, its execution plan and the originating request into a result. The
 * shorter overload passes a total query count of 0.
 */
package kd.data.driver.datasource.common;

import kd.data.driver.common.IDataProcessor;

public interface IQueryResultProcessor<T> extends IDataProcessor<T> {

  public T processQueryResult(IDataQueryResultSet queryResult, IQueryExecutionPlan queryExecutionPlan, IQueryRequesterInfo queryRequestInfo, int totalQueryCount);

  default public T processQueryResult(IDataQueryResultSet queryResult, IQueryExecutionPlan queryExecutionPlan, IQueryRequesterInfo queryRequestInfo) {
    return this.processQueryResult(queryResult, queryExecutionPlan, queryRequestInfo, 0);
  }

  boolean requiredDuplicateQueryResult();

  @Override
  default T process(Object... params){
    this.validateInputParams(true, params);
    // After validation, the parameters must be in this order: result set, plan, request, then an
    // Integer count. A null count fails when it is unboxed to int.
    return this.processQueryResult((IDataQueryResultSet)params[0], (IQueryExecutionPlan)params[1], (IQueryRequesterInfo)params[2], (Integer)params[3]);
  }
}
