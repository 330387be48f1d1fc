/*
 * A query plan identified by a task key and a version, which keeps the request it was built from.
 */
package kd.data.driver.datasource.common;

import java.io.Serializable;

public interface IQueryExecutionPlan {

  public Serializable getTaskKey();

  public Serializable getVersion();

  public IQueryRequesterInfo getSrcQueryRequestInfo();

}
