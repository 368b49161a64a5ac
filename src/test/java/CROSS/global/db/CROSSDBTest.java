/*
 * Exercises CROSSDB over HSQLDB and the Globals helpers built on it. A file database is filled
 * through the plain and typed update methods, then edited through an updatable result set. It is
 * compacted on shutdown and reopened to show the data persisted. Other tests open databases by
 * JDBC URL or by ".", create the basic and sync-request tables, check login results and unpack a
 * shipped database. LogCapture collects log output so listings and dumps can be checked.
 */
package CROSS.global.db;

import static org.junit.Assert.*;

import CROSS.TestSupport.LogCapture;
import CROSS.global.Globals;
import CROSS.local.interf.IRequestOrResult;
import CROSS.os.filesystem.File;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CROSSDBTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Reads every remaining row and ends each value with ';', so two rows give "a;b;" and SQL NULL
	 * appears as "null"; the cursor is left after the last row.
	 */
	private static String column(ResultSet rs, String name) throws SQLException {
		StringBuilder sb = new StringBuilder();
		while (rs.next()) sb.append(rs.getString(name)).append(';');
		return sb.toString();
	}

	@Test
	public void fileDatabaseStoresAndReopensAfterCompact() throws Exception {
		// The prefix names the database files in the temporary folder, so reopening with the same
		// prefix reaches the same data.
		String prefix = tmp.getRoot() + "/lib";
		CROSSDB db = new CROSSDB(prefix);
		db.update("CREATE TABLE Books ( id INT, title VARCHAR(20), copies INT );");
		// The typed variants take an SQL type and a value per parameter; updatePS takes a two-row
		// array of types then values. Columns left out stay NULL.
		db.updatePS1("INSERT INTO Books (id) VALUES (?)", Types.INTEGER, 1);
		db.updatePS2("INSERT INTO Books (id, title) VALUES (?, ?)", Types.INTEGER, 2, Types.VARCHAR, "Emma");
		db.updatePS3("INSERT INTO Books VALUES (?, ?, ?)", Types.INTEGER, 3, Types.VARCHAR, "Ulysses", Types.INTEGER, 4);
		db.updatePS("INSERT INTO Books VALUES (?, ?, ?)", new Object[][] { { Types.INTEGER, Types.VARCHAR, Types.INTEGER }, { 4, "Dracula", 2 } });
		ResultSet rs = db.updateableQuery("SELECT * FROM Books WHERE id = 1");
		assertTrue(rs.next());
		rs.updateString("title", "Beloved");
		rs.updateRow();
		// The sync version counter starts at 0 on a new database and rises by one per call.
		assertEquals(0, db.NextSyncVer());
		assertEquals(1, db.NextSyncVer());
		try (LogCapture log = new LogCapture()) {
			db.showTables();
			// HSQLDB keeps unquoted names in upper case, hence BOOKS.
			assertTrue(log.text(), log.text().contains("\nBOOKS\n"));
		}
		db.shutdown("COMPACT");

		db = new CROSSDB(prefix);
		try (LogCapture log = new LogCapture()) {
			rs = db.query("SELECT * FROM Books ORDER BY id");
			db.dump(rs);
			assertTrue(log.text(), log.text().contains("3, Ulysses, 4"));
		}
		// Dumping must not use up the rows: all four titles, in id order, are still read
		// afterwards.
		assertEquals("Beloved;Emma;Ulysses;Dracula;", column(rs, "title"));
		db.close();
		assertNull(db.getConn());
	}

	@Test
	public void urlAndApplicationDatabases() throws Exception {
		CROSSDB url = new CROSSDB("jdbc:hsqldb:mem:urltest");
		url.update("CREATE TABLE T ( v VARCHAR(5) );");
		url.update("INSERT INTO T VALUES ( 'url' );");
		assertEquals("url;", column(url.query("SELECT v FROM T"), "v"));

		// Three separate CROSSDB objects on "." see the same table, so they share one application
		// database.
		new CROSSDB(".").update("CREATE TABLE AppT ( v VARCHAR(5) );");
		new CROSSDB(".").update("INSERT INTO AppT VALUES ( 'app' );");
		assertEquals("app;", column(new CROSSDB(".").query("SELECT v FROM AppT"), "v"));
	}

	@Test
	public void basicAndSyncRequestTables() throws Exception {
		CROSSDB db = new CROSSDB("jdbc:hsqldb:mem:tables");
		assertTrue(Globals.CreateBasicTables(db));
		db.update("INSERT INTO SeqControl (ClientID, max) VALUES (7, 99);");
		try (LogCapture log = new LogCapture()) {
			// A second call still reports success, logs the "already exists" error and keeps the
			// existing rows.
			assertTrue(Globals.CreateBasicTables(db));
			assertTrue(log.text(), log.text().contains("object name already exists"));
		}
		assertEquals("99;", column(db.query("SELECT max FROM SeqControl"), "max"));
		db.update("INSERT INTO SeqControl (ClientID, release, max) VALUES (7, 3, 98);");
		// The two rows differ only in release; the server fragment is expected to pick the row
		// with a release value and the client fragment the one without.
		assertEquals("98;", column(db.query("SELECT max FROM SeqControl WHERE ClientID = 7" + Globals.ServerSeqRec()), "max"));
		assertEquals("99;", column(db.query("SELECT max FROM SeqControl WHERE ClientID = 7" + Globals.ClientSeqRec()), "max"));
		db.query("SELECT * FROM SeqFrames, Clients");
		assertFalse(Globals.CreateBasicTables(null));

		Globals.CreateSyncRequestTables(db);
		// The handler is cast to Serializable so the proxy can be stored as a Java object in an
		// OTHER column; it answers 5 for version and "checkout" for every other method.
		IRequestOrResult req = (IRequestOrResult) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IRequestOrResult.class },
				(InvocationHandler & Serializable) (p, m, a) -> m.getName().equals("version") ? (Object) 5L : "checkout");
		db.updatePS2("INSERT INTO SyncRequests (RequestID, Request) VALUES (?, ?)", Types.BIGINT, 1L, Types.OTHER, req);
		try (LogCapture log = new LogCapture()) {
			db.dump(db.query("SELECT Request FROM SyncRequests"));
			assertTrue(log.text(), log.text().contains("REQUEST=checkout Version=5"));
		}
	}

	@Test
	public void login() throws Exception {
		CROSSDB db = new CROSSDB("jdbc:hsqldb:mem:login");
		// Before the Users table exists, login returns 3. After that, 2 means a wrong password, 1
		// an unknown user, and success returns the permissions text.
		assertEquals(3, Globals.login(db, "ann", "pw"));
		db.update("CREATE TABLE Users ( UserID VARCHAR(20), Password VARCHAR(20), permissions VARCHAR(20) );");
		db.update("INSERT INTO Users VALUES ( 'ann', 'pw', 'circulation' ), ( 'o''hara', 'pw2', 'catalog' );");
		assertEquals("circulation", Globals.login(db, "ann", "pw"));
		assertEquals(2, Globals.login(db, "ann", "wrong"));
		assertEquals(1, Globals.login(db, "bob", "pw"));
		assertEquals("catalog", Globals.login(db, "o'hara", "pw2"));
		// The quote characters are matched as part of the name, so this user is simply unknown.
		assertEquals(1, Globals.login(db, "x' OR '1'='1", "pw"));
	}

	@Test
	public void unjarDBIfNeeded() throws Exception {
		File dir = new File(tmp.getRoot().getPath() + "/db");
		Globals.unjarDBIfNeeded(dir, "shipped");
		CROSSDB db = new CROSSDB(dir + "/shipped");
		assertEquals("Moby Dick;Emma;", column(db.query("SELECT title FROM Books ORDER BY id"), "title"));
		db.shutdown("");

		File other = new File(tmp.newFolder().getPath());
		// An existing script file is left as it is while the absent properties file is still
		// written, so each file is checked on its own.
		Files.write(Paths.get(other.getPath(), "shipped.script"), "kept".getBytes());
		Globals.unjarDBIfNeeded(other, "shipped");
		assertEquals("kept", new String(Files.readAllBytes(Paths.get(other.getPath(), "shipped.script"))));
		assertTrue(new java.io.File(other, "shipped.properties").exists());
	}
}
