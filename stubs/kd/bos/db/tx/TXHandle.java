/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.db.tx.TXHandle:
 * a transaction scope; the H2 connections of the DB stand-in run in auto-commit mode, so each statement is committed when it runs and closing commits nothing further.
 */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

	private final String name;

	TXHandle(String name) {
		this.name = name;
	}

	@Override
	public void close() {
	}
}
