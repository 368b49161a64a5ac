/*
 * Closes JDBC resources and logs any SQLException instead of throwing it; both methods return null
 * so callers can write rs = rsClose(rs).
 */
package CROSS.global;

import CROSS.log.LogInit;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.logging.log4j.Logger;

public final class SQLLib {

	static final Logger LOGGER = LogInit.getLogger();

	/** Closes rs and its statement; returns null. */
	public static ResultSet rsClose(ResultSet rs) {
		if (rs == null) return null;
		try {
			// The statement is fetched first, since a closed ResultSet may no longer report its
			// statement.
			Statement st = rs.getStatement();
			rs.close();
			if (st != null) st.close();
		} catch (SQLException e) {
			LOGGER.error("", e);
		}
		return null;
	}

	public static Connection closeConn(Connection conn) {
		if (conn == null) return null;
		try {
			conn.close();
		} catch (SQLException e) {
			LOGGER.error("", e);
		}
		return null;
	}
}
