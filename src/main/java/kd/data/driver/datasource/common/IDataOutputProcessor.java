/*
 * Turns the source data for one page into a result. process adapts positional parameters to that
 * call.
 */
package kd.data.driver.datasource.common;

import kd.data.driver.common.IDataProcessor;

public interface IDataOutputProcessor<T, R> extends IDataProcessor<R> {

  R processOutputResult(long pageIndex, boolean onlyReturnTotalCount, T srcDatas);

  default R processOutputResult(long pageIndex, T srcDatas) {
    return processOutputResult(pageIndex, false, srcDatas);
  }

  @Override
  default R process(Object... params){
    this.validateInputParams(true, params);
    // Validation throws first on missing or mistyped parameters. The parameters are then read in
    // order: the page index as a Long, the count-only flag as a Boolean, and the source data.
    return this.processOutputResult((Long)params[0], (Boolean)params[1], (T)params[2]);
  }
}
