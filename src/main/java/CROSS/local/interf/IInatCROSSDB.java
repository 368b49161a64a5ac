/*
 * ICROSSDB extension adding queryInat, which runs SQL for an IInatSession and returns a JDBC
 * ResultSet.
 */
package CROSS.local.interf;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface IInatCROSSDB extends ICROSSDB {

	ResultSet queryInat(String theSQL, IInatSession user) throws SQLException;
}
