/*
 * Checks assorted Globals helpers by their results: named variables, picking out juno.com
 * recipients, date, size and name formatting, CRC-32 hashing, Java version parsing, loading
 * classes by name, the user name, the multi-user marker file, and the weekday names
 * CROSSInatSimple logs.
 */
package CROSS.global;

import static org.junit.Assert.*;

import CROSS.L17.utilities2.L17HelperTrayIcon;
import CROSS.TestSupport.LogCapture;
import CROSS.global.inat.CROSSInatSimple;
import CROSS.local.interf.IL17TrayIcon;

import java.io.File;
import java.text.DateFormatSymbols;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

public class GlobalsTest {

	@Test
	public void variablesByName() {
		Globals.globalInstance.setVarByName("branch", 12);
		assertEquals(12, Globals.globalInstance.getVarByName("branch"));
		Globals.globalInstance.removeVarByName("branch");
		assertNull(Globals.globalInstance.getVarByName("branch"));
	}

	@Test
	public void nonAttachableEmailAddresses() {
		RcptWType juno = new RcptWType("ann@juno.com", false), upper = new RcptWType("BOB@JUNO.COM", true);
		ArrayList<RcptWType> all = new ArrayList<RcptWType>(Arrays.asList(juno, new RcptWType("cy@example.org", false), upper));
		// The juno.com match ignores case and keeps list order; a list with none left gives null,
		// not an empty list.
		assertEquals(Arrays.asList(juno, upper), Globals.getNonAttachableEmailAddresses(all));
		assertNull(Globals.getNonAttachableEmailAddresses(new ArrayList<RcptWType>(Arrays.asList(new RcptWType("cy@example.org", false)))));
	}

	@Test
	public void textHelpers() {
		assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd")), Globals.todaysDate(true));
		assertEquals(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE), Globals.todaysDate(false));
		assertEquals("0 MB", Globals.inMB(0));
		// 5 MiB plus one byte still shows as 5, so sizes are rounded down to whole megabytes.
		assertEquals("5 MB", Globals.inMB(5L * 1024 * 1024 + 1));
		// Blanks and the characters / \ , . ( ) : * ? are dropped, the rest kept in order.
		assertEquals("Mainbranch2ndfloorABCqxy", Globals.localizedName("Main branch/2nd floor\\A,B.C(q):x*y?", true));
		// 0xCBF43926 is the standard CRC-32 check value for "123456789"; getHashFor hashes the
		// text with the number on both sides.
		assertEquals(0xCBF43926L, Globals.GetCRC32("123456789".getBytes()));
		assertEquals(Globals.GetCRC32("7abc7".getBytes()), Globals.getHashFor(7, "abc"));
	}

	@Test
	public void javaVersionChecks() {
		String ver = System.getProperty("java.version");
		try {
			System.setProperty("java.version", "1.8.0_221");
			assertEquals("1.8.0_221", Globals.getJavaVersion());
			assertTrue(Globals.isUsableJavaRelease());
			// The release level is the number after the underscore; 17.0.15 has none, so it gives
			// 0 and is not usable.
			assertEquals(221, Globals.getJavaReleaseLevel());
			System.setProperty("java.version", "17.0.15");
			assertFalse(Globals.isUsableJavaRelease());
			assertEquals(0, Globals.getJavaReleaseLevel());
		} finally {
			System.setProperty("java.version", ver);
		}
	}

	@Test
	public void classesByName() throws Exception {
		assertTrue(Globals.iniObjByName("java.util.ArrayList", getClass().getClassLoader()) instanceof ArrayList);
		assertNull(Globals.iniObjByName("CROSS.NoSuchClass", getClass().getClassLoader()));
		assertEquals(L17HelperTrayIcon.class, Globals.getImplAs(L17HelperTrayIcon.class.getName(), IL17TrayIcon.class.getName()));
		try {
			Globals.getImplAs("java.lang.String", IL17TrayIcon.class.getName());
			fail();
		} catch (ClassCastException expected) {
		}
	}

	@Test
	public void userNameAndMultiUserMode() throws Exception {
		String env = System.getenv("USERNAME");
		// USERNAME trimmed and lower-cased, or "" when unset.
		assertEquals(env == null ? "" : env.trim().toLowerCase(), Globals.getUserName());

		File mu = new File("C:\\cross_jv\\muServerMode.txt");
		assertFalse(Globals.inMultiUserMode());
		assertTrue(mu.createNewFile());
		try {
			assertTrue(Globals.inMultiUserMode());
		} finally {
			mu.delete();
		}
	}

	@Test
	public void inatSimpleLogsShortWeekdays() {
		try (LogCapture log = new LogCapture()) {
			new CROSSInatSimple(Locale.GERMAN);
			// Calendar.MONDAY indexes the short weekday array; the log must show that German name
			// followed by a blank.
			assertTrue(log.text(), log.text().contains(new DateFormatSymbols(Locale.GERMAN).getShortWeekdays()[Calendar.MONDAY] + " "));
		}
	}
}
