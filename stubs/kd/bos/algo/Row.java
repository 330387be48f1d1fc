/*
 * Stand-in for the Kingdee Cosmic platform interface kd.bos.algo.Row:
 * one row of an algo data set; get(i) is the value of column i in select order.
 */
package kd.bos.algo;

public interface Row {

	Object get(int index);
}
