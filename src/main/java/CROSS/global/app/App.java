/*
 * A lazily created process-wide App singleton that holds one in-memory HSQLDB connection, shared
 * by every caller of getHSQLDBConnection.
 */
package CROSS.global.app;

import CROSS.log.LogInit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.logging.log4j.Logger;

public class App extends App0 {

	static final Logger LOGGER = LogInit.getLogger();

	private static App app;

	private Connection hsqldbConnection;

	public static synchronized App getApp() {
		// Synchronized, so concurrent first calls still create only one App.
		if (app == null) app = new App();
		return app;
	}

	/** The application's own HSQLDB database, opened once. */
	public synchronized Connection getHSQLDBConnection() throws SQLException {
		// Opened on the first call and reused afterwards; a failed open leaves it null, so the
		// next call tries again.
		if (hsqldbConnection == null) hsqldbConnection = DriverManager.getConnection("jdbc:hsqldb:mem:CROSS", "sa", "");
		return hsqldbConnection;
	}

	public boolean isDebuggingEnabled() {
		return LOGGER.isDebugEnabled();
	}

	public void exit(int code) {
		System.exit(code);
	}
}
