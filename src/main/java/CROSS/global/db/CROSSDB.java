package CROSS.global.db;

import CROSS.global.Os;
import CROSS.global.SQLLib;
import CROSS.global.app.App;
import CROSS.local.interf.ICROSSDB;
import CROSS.local.interf.IRequestOrResult;
import CROSS.log.LogInit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.logging.log4j.Logger;

/**
 * This class provides the basic interface to a HSQLDB database.
 */
public class CROSSDB implements ICROSSDB {

    static final Logger LOGGER = LogInit.getLogger();
    private Connection conn;
    long dbSyncVer;
    private String dbPathFileName;

    /**
     * Open the database. A prefix of "." uses the application's HSQLDB connection;
     * otherwise this connects to the given JDBC url, or to the database file in
     * embedded mode, and turns autocommit on.
     */
    public CROSSDB(String db_file_name_prefix) throws Exception {
        // "." reuses the application's HSQLDB connection and leaves its autocommit setting
        // unchanged. A prefix containing ':' is used as the full JDBC URL, for example
        // "jdbc:hsqldb:mem:x". A Windows drive path contains ':' too, so it is also passed
        // unchanged. Any other prefix becomes "jdbc:hsqldb:file:" + prefix.
        if (db_file_name_prefix.equals(".")) conn = App.getApp().getHSQLDBConnection();
        else {
            //Load the HSQL Database Engine JDBC driver
            //hsqldb.jar should be in the class path or made part of the current jar
            Class.forName("org.hsqldb.jdbcDriver");

            //Connect to the database.
            if (db_file_name_prefix.contains(":"))
                conn = DriverManager.getConnection(db_file_name_prefix, "sa", "");
            else
                conn = DriverManager.getConnection("jdbc:hsqldb:file:" + db_file_name_prefix, "sa", "");

            //Make sure autocommit is on
            update("SET AUTOCOMMIT TRUE;");
        }
        dbPathFileName = db_file_name_prefix;
    }

    public String dbPathFileName() {
        return dbPathFileName;
    }

    /**
     * <p/>
     * Shutdown the database. Valid options are..
     * <p/>
     * SHUTDOWN [ SCRIPTNOW | COMPACTNOW | IMMEDIATELY ] The basic command will quiece any
     * connections and then close the database cleanly. The other command options have the following meaning:
     * <p/>
     * SCRIPTNOW       Will write the "script" file but will not compact the *.data file
     * COMPACTNOW      Will write the "script" file and then compact the *.data file
     * IMMEDIATELY     Will close the database as quickly as possible. This option should be used infrequently.
     *
     * @param option The shutdown option included in the statement.
     */
    public void shutdown(String option) throws SQLException {

        String s = "SHUTDOWN " + option;

        try {
            // commit all changes first
            conn.commit();
            Statement st = conn.createStatement();
            LOGGER.info("SHUTDOWN TYPE: " + s);
            st.execute(s);
            st.close();
        } catch (SQLException e) {
            LOGGER.error("SHUTDOWN ERROR:", e);
        } catch (Throwable e) {
            LOGGER.error("ERROR:", e);
        }
        // The connection is closed even when the SHUTDOWN statement failed. For "." this is the
        // application's shared connection.
        conn.close();
    } //end method shutdown

    /**
     * Executes the given query on a scroll-insensitive, read-only statement.
     * When debugging is enabled the result set is dumped to the log.
     *
     * @param expression A String containing the SQL expression to execute
     * @return The <code>ResultSet</code> produced by the query
     * @throws SQLException if a java.sql.Statement error occurs
     */
    public synchronized ResultSet query(String expression) throws SQLException {
        // The statement is left open because closing it would also close the returned ResultSet.
        // The caller owns both. Scroll-insensitive is required because dump() rewinds with
        // beforeFirst().
        Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        ResultSet rs = st.executeQuery(expression);
        // dump() rewinds afterwards, so the caller still sees every row from the start.
        if (App.getApp().isDebuggingEnabled()) dump(rs);

        return rs;
    } //end method query

    /**
     * Executes the given expression on a scroll-insensitive, updatable statement
     * and returns its result set, which supports the <code>updateXXX</code> methods.
     * When debugging is enabled the result set is dumped to the log.
     *
     * @param expression A String containing the SQL expression to execute
     * @return The <code>ResultSet</code> produced by the statement
     * @throws SQLException if a java.sql.Statement error occurs
     */
    public synchronized ResultSet updateableQuery(String expression) throws SQLException {
        Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
        st.execute(expression);
        // This is null when the expression produced an update count instead of rows.
        ResultSet rs = st.getResultSet();
        if (App.getApp().isDebuggingEnabled()) dump(rs);

        return rs;
    } //end method updateableQuery

    /**
     * Invokes the <code>Execute</code> <code>UPDATE</code> operation.
     * Code changes in the database.
     * <p/>
     * <H3>Errors:</H3> an update count of -1 is logged as an error.
     *
     * @param expression A String containing the SQL expression to execute
     * @throws SQLException if a java.sql.Statement error occurs
     */
    public synchronized void update(String expression) throws SQLException {
        Statement st = conn.createStatement();

        // executeUpdate returns the affected row count, which is 0 for DDL statements such as SET
        // AUTOCOMMIT.
        int i = st.executeUpdate(expression);
        if (i == -1) {
            LOGGER.error("db error : " + expression);
        } //end if
        st.close();
    } //end method update

    /**
     * Invokes the <code>Execute</code> <code>UPDATE</code> operation using a Prepared Statement.
     * This includes a Single Parameter.
     *
     * @param expression A String containing the SQL expression to execute
     */
    @Deprecated
    public synchronized void updatePS1(String expression, int parmType1, Object parm1) throws SQLException {
        PreparedStatement p = conn.prepareStatement(expression);
        p.setObject(1, parm1, parmType1);
        //Execute
        LOGGER.debug("PS ready to execute:{}", p.toString());
        p.execute();
    } //end method updatePS1

    /**
     * Invokes the <code>Execute</code> <code>UPDATE</code> operation using a Prepared Statement.
     * This includes Two Parameters.
     *
     * @param expression A String containing the SQL expression to execute
     */
    @Deprecated
    public synchronized void updatePS2(String expression, int parmType1, Object parm1, int parmType2, Object parm2)
            throws SQLException {
        PreparedStatement p = conn.prepareStatement(expression);
        p.setObject(1, parm1, parmType1);
        p.setObject(2, parm2, parmType2);
        //Execute
        LOGGER.debug("PS ready to execute:{}", p.toString());
        p.execute();
    } //end method updatePS2

    /**
     * Invokes the <code>Execute</code> <code>UPDATE</code> operation using a Prepared Statement.
     * This includes Three Parameters.
     *
     * @param expression A String containing the SQL expression to execute
     */
    @Deprecated
    public synchronized void updatePS3(
            String expression,
            int parmType1, Object parm1,
            int parmType2, Object parm2,
            int parmType3, Object parm3) throws SQLException {
        PreparedStatement p = conn.prepareStatement(expression);
        p.setObject(1, parm1, parmType1);
        p.setObject(2, parm2, parmType2);
        p.setObject(3, parm3, parmType3);
        //Execute
        LOGGER.debug("PS ready to execute:{}", p.toString());
        p.execute();
    } //end method updatePS3

    /**
     * Invokes the <code>Execute</code> <code>UPDATE</code> operation using a Prepared Statement.
     * This includes N Parameters.
     *
     * @param expression A String containing the SQL expression to execute
     * @param parms parms[0] holds the SQL types, parms[1] the values.
     */
    @Deprecated
    public synchronized void updatePS(String expression, Object[][] parms) throws SQLException {
        PreparedStatement p = conn.prepareStatement(expression);
        // parms[0][i] must be an Integer java.sql.Types code. parms[1] must be at least as long as
        // parms[0]. Values must be non-null, because toString() is evaluated for the debug call
        // whatever the log level.
        for (int i = 0; i < parms[0].length; i++) {
            LOGGER.debug("PreparedStatement Parms: {}: {}", parms[0][i], parms[1][i].toString());
            // JDBC parameter indexes start at 1.
            p.setObject(i + 1, parms[1][i], (Integer) parms[0][i]);
        } //end for i
        //Execute
        LOGGER.debug("PS ready to execute:{}", p.toString());
        p.execute();
    } //end method updatePSn

    /**
     * Dumps the ResultSet to the debug log.
     * The ResultSet gets reset to BeforeFirst() at the end of the method.
     * <p/>
     *
     * @param rs The ResultSet to output.
     * @throws java.sql.SQLException If an error occurs.
     */
    public void dump(ResultSet rs) throws SQLException {
        ResultSetMetaData meta = rs.getMetaData();
        int colmax = meta.getColumnCount();
        Object o = null;
        IRequestOrResult req;
        StringBuffer s = new StringBuffer(1024);

        int i;
        for (i = 0; i < colmax; ++i) {
            s.append(meta.getColumnName(i + 1)).append(", ");
        } //end for i
        // Only the final character, the trailing space, is removed, so each line still ends with
        // ','. For example, columns A and B give "A, B,". trimToSize only shrinks the buffer's
        // capacity.
        if (i != 0) {
            s.trimToSize();
            s.delete(s.length() - 1, s.length());
        } //end if
        s.append(Os.getLineSep());

        while (rs.next()) {
            // for each column
            for (i = 0; i < colmax; ++i) {
                o = rs.getObject(i + 1);
                if (o == null) {
                    s.append("{null}");
                } else {
                    s.append(o.toString());
                } //end if
                // Values implementing IRequestOrResult also get their request and version appended
                // after their toString() text.
                if (o instanceof IRequestOrResult) {
                    req = (IRequestOrResult) o;
                    s.append(" REQUEST=").append(req.request()).append(" Version=").append(req.version());
                } //end if
                s.append(", ");
            } //end for i
            if (i != 0) {
                // remove trailing space
                s.trimToSize();
                s.delete(s.length() - 1, s.length());
            } //end if
            s.append(Os.getLineSep());
        } //end while
        LOGGER.debug(s.toString());
        // beforeFirst() throws SQLException on a forward-only ResultSet. Callers must pass a
        // scrollable one, as query() and updateableQuery() create.
        rs.beforeFirst();
    } //end method dump

    /**
     * Get and increment the dbSyncVer value for this table.
     *
     * @return The dbSyncVer value before the increment.
     */
    public long NextSyncVer() {

        // This is a post-increment, so the first call returns 0 unless dbSyncVer was set
        // beforehand. It is not synchronized, unlike the query and update methods.
        return dbSyncVer++;
    } //end method NextSyncVer


    /**
     * Log the names of the tables in the DB.
     */
    public void showTables() {
        try {
            LOGGER.debug("================================= system_tables ====");
            ResultSet rs = query("SELECT * FROM INFORMATION_SCHEMA.system_tables;");
            while (rs.next()) {
                // Column 3 of these INFORMATION_SCHEMA tables is TABLE_NAME.
                LOGGER.debug(rs.getString(3));
            } //end while

            LOGGER.debug("================================= system_texttables ====");
            rs = query("SELECT * FROM INFORMATION_SCHEMA.system_texttables;");
            while (rs.next()) {
                LOGGER.debug(rs.getString(3));
            } //end while

            LOGGER.debug("================================= system_supertables ====");
            rs = query("SELECT * FROM INFORMATION_SCHEMA.system_supertables;");
            while (rs.next()) {
                LOGGER.debug(rs.getString(3));
            } //end while

        } catch (SQLException e2) {
            LOGGER.error("", e2);
        } //end try-catch
    } //end method showTables

    /**
     * Get the connection to the db.
     *
     * @return Connection conn.
     */
    public Connection getConn() {
        return conn;
    } //end method getConn

    /**
     * Close the Connection to the db.
     */
    public void close() {
        conn = SQLLib.closeConn(conn);
    }

    /**
     * Garbage collection closes the connection through close(). With the "." prefix, that is the
     * application's shared connection.
     */
    public void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }
}
