/*
 * Checks the Util helpers by their results: which empty work database unpackEmptyDB extracts and
 * when it asks a RecoveryActions callback, the little-endian int and short writers and readers,
 * the digits-only test, and how the en-US locale check reacts to a marker file.
 */
package CROSS.L17.utilities;

import static org.junit.Assert.*;

import CROSS.local.interf.IL17TrayIcon;
import CROSS.os.filesystem.File;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String read(java.io.File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void unpackEmptyDBFromTheClassPath() throws Exception {
		File dir = new File(tmp.getRoot().getPath());
		// no CROSSRB_EnUs.WRK on the class path: falls back to CROSSRB.WRK
		File enUs = Util.unpackEmptyDB(dir, "work", "db", true, false, null, null);
		File plain = Util.unpackEmptyDB(dir, "work", "db", false, false, null, null);
		assertEquals("rb3 work db\n", read(enUs));
		assertEquals("rb3 work db\n", read(plain));
		// The en-US and plain requests land in two different files even though both hold the same
		// text.
		assertNotEquals(enUs, plain);
		assertEquals("re4 work db\n", read(Util.unpackEmptyDB(dir, "work", "db", true, true, null, null)));

		// CROSSRB4crc32.WRK does not match CROSSRB4.WRK: the recovery decides
		assertNull(Util.unpackEmptyDB(dir, "work", "db", false, true, null, null));
		// A one-element array, since the anonymous class can only read effectively final locals;
		// the callback's assignment both records the call and returns true, which lets the
		// extraction go ahead.
		boolean[] asked = { false };
		File recovered = Util.unpackEmptyDB(dir, "work", "db", false, true, null, new RecoveryActions() {
			public boolean recovery(IL17TrayIcon.operations op) {
				return asked[0] = true;
			}
		});
		assertTrue(asked[0]);
		assertEquals("rb4 work db\n", read(recovered));
	}

	@Test
	public void unpackEmptyDBWithoutCRC32OrWorkFile() throws Exception {
		java.io.File jar = tmp.newFolder();
		Files.write(new java.io.File(jar, "CROSSRB_EnUs.WRK").toPath(), "enus".getBytes());
		File dir = new File(tmp.newFolder().getPath());
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		// With a null parent, only the bootstrap loader sits above this loader, so the folder with
		// its single en-US file is all it adds; the finally puts the old loader back for later
		// tests.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { jar.toURI().toURL() }, null));
		try {
			assertEquals("enus", read(Util.unpackEmptyDB(dir, "work", "db", true, false, null, null)));
			// With no plain work file to fall back to, the non-en-US request yields null.
			assertNull(Util.unpackEmptyDB(dir, "work", "db", false, false, null, null));
		} finally {
			Thread.currentThread().setContextClassLoader(old);
		}
	}

	@Test
	public void lsbRoundTrips() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		Util.putLSBINT(dos, 0x12345678);
		Util.putLSBINT(dos, 0xFFFFFFFE);
		Util.putLSBshort(dos, 0xBEEF);
		// Each value is written low byte first: 0x12345678 becomes 78 56 34 12 and 0xBEEF becomes
		// EF BE.
		assertArrayEquals(new byte[] { 0x78, 0x56, 0x34, 0x12, (byte) 0xFE, -1, -1, -1, (byte) 0xEF, (byte) 0xBE }, bos.toByteArray());

		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bos.toByteArray()));
		assertEquals(0x12345678, Util.getLSBINT(dis));
		assertEquals(0xFFFFFFFE, Util.getLSBINT(dis));
		// The short comes back as the positive 0xBEEF, not sign-extended; the two reads after all
		// ten bytes are used up return 0.
		assertEquals(0xBEEF, Util.getLSBshort(dis));
		assertEquals(0, Util.getLSBINT(dis));
		assertEquals(0, Util.getLSBshort(dis));
	}

	@Test
	public void numericOnlyAndLocaleFile() throws Exception {
		assertTrue(Util.numericOnly("0123456789"));
		assertFalse(Util.numericOnly("12a"));
		assertFalse(Util.numericOnly("-1"));

		java.io.File i18n = new java.io.File("C:\\CROSS_JV\\i18n.txt");
		assertTrue(Util.isClientConfiguredForEnUsLocale());
		// createNewFile must return true, so the marker must be absent beforehand and its folder
		// must already exist.
		assertTrue(i18n.createNewFile());
		try {
			assertFalse(Util.isClientConfiguredForEnUsLocale());
		} finally {
			i18n.delete();
		}
	}
}
