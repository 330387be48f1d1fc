/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.algo.RowMeta:
 * the column description of a data set; here only passed along.
 */
package kd.bos.algo;

import java.io.Serializable;

public class RowMeta implements Serializable {

	private static final long serialVersionUID = 1L;
}
