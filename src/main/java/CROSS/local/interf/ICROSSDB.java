/*
 * Declares a database wrapper's operations: plain queries and updates, updatable result sets,
 * prepared-statement updates with bound parameters, table listing and result dumping, access to
 * the underlying JDBC connection, shutdown, and a sync-version counter.
 */
package CROSS.local.interf;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public interface ICROSSDB {
	void shutdown(String options) throws SQLException;
	ResultSet query(String query) throws SQLException;
	void update(String theSQL) throws SQLException;
	ResultSet updateableQuery(String query) throws SQLException;
	void showTables();
	long NextSyncVer();
	void dump(ResultSet rs) throws SQLException;
	Connection getConn();
	void updatePS(String sql, Object[][] bindings) throws SQLException;

	/**
	 * The numbered variants bind one, two or three parameters, each paired with its own int type
	 * code.
	 */
	void updatePS1(String sql, int parmType1, Object parm1) throws SQLException;

	void updatePS2(String sql, int parmType1, Object parm1, int parmType2, Object parm2) throws SQLException;

	void updatePS3(String sql, int parmType1, Object parm1, int parmType2, Object parm2, int parmType3, Object parm3) throws SQLException;

	String dbPathFileName();
}
