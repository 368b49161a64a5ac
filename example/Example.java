import CROSS.global.Globals;
import CROSS.global.db.CROSSDB;

import java.nio.file.Files;

/** Opens a CROSSDB file database, creates the basic tables and a Users table, and logs a user in three ways. */
public class Example {
	public static void main(String[] args) throws Exception {
		String dir = Files.createTempDirectory("cross-example").toString();
		CROSSDB db = new CROSSDB(dir + "/example");
		Globals.CreateBasicTables(db);
		db.update("CREATE TABLE Users ( UserID VARCHAR(20), Password VARCHAR(20), permissions VARCHAR(20) );");
		db.update("INSERT INTO Users VALUES ( 'ann', 'secret', 'circulation,catalog' );");
		System.out.println("right password: " + Globals.login(db, "ann", "secret"));
		System.out.println("wrong password: " + Globals.login(db, "ann", "guess"));
		System.out.println("unknown user:   " + Globals.login(db, "bob", "secret"));
		db.shutdown("");
	}
}
