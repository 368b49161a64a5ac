/*
 * Runs an HTTP server on a free local port, points the CROSS.downloadServer property at it, and
 * checks Globals.downloadSetupFile against it: a download verified by a Content-crc32 header or by
 * a separate .crc32 file, a retry when that file cannot be parsed, a CRC mismatch that keeps the
 * old file, and a local file kept when the server's copy is older. The handler serves whatever the
 * static maps hold, so each test first registers its paths with serve().
 */
package CROSS.global;

import static org.junit.Assert.*;

import CROSS.os.filesystem.File;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Plays the download server on 127.0.0.1. */
public class DownloadTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static HttpServer server;
	/** path: body, and the headers to send with it */
	private static final Map<String, Object[]> files = new HashMap<String, Object[]>();
	/** path: what it serves after its first request */
	private static final Map<String, Object[]> later = new HashMap<String, Object[]>();

	@BeforeClass
	public static void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Each entry holds the body at index 0, then header name and value pairs added from index
		// 1 in steps of two; an unknown path gets 404 with length -1, meaning no body.
		server.createContext("/", ex -> {
			Object[] f = files.get(ex.getRequestURI().getPath());
			if (f == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				for (int i = 1; i < f.length; i += 2) ex.getResponseHeaders().add((String) f[i], (String) f[i + 1]);
				byte[] body = (byte[]) f[0];
				ex.sendResponseHeaders(200, body.length);
				try (OutputStream os = ex.getResponseBody()) {
					os.write(body);
				}
			}
			ex.close();
			// A queued later entry replaces the served one only after this response is closed, so
			// the first request gets the old content and the next one the new.
			if (later.containsKey(ex.getRequestURI().getPath())) files.put(ex.getRequestURI().getPath(), later.remove(ex.getRequestURI().getPath()));
		});
		server.start();
		// Port 0 let the system pick a free port; the real one is read back here for the base URL.
		System.setProperty("CROSS.downloadServer", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	private static void serve(String path, String body, String... headers) {
		Object[] f = new Object[headers.length + 1];
		f[0] = body.getBytes();
		System.arraycopy(headers, 0, f, 1, headers.length);
		files.put(path, f);
	}

	/**
	 * The CRC-32 as decimal text, the form sent in the headers and .crc32 bodies.
	 */
	private static String crc(String s) {
		return String.valueOf(Globals.GetCRC32(s.getBytes()));
	}

	private File local(String name, String content) throws Exception {
		File f = new File(new java.io.File(tmp.getRoot(), name));
		if (content != null) {
			Files.write(f.toPath(), content.getBytes());
			// Dates a written file one day back, 86400000 ms, so its age can be compared with a
			// server Last-Modified.
			f.setLastModified(System.currentTimeMillis() - 86400000L);
		}
		return f;
	}

	private static String read(java.io.File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	/**
	 * The timeout bounds the retry case, which needs a second request to the server.
	 */
	@Test(timeout = 60000)
	public void downloadSetupFile() throws Exception {
		serve("/wp-content/uploads/pub/setup.exe", "new setup", "Content-crc32", crc("new setup"));
		File setup = local("setup.exe", null);
		assertTrue(Globals.downloadSetupFile(setup, false, false, true));
		assertEquals("new setup", read(setup));

		// no Content-crc32 header: the legacy <url>.crc32, here under usingPath
		serve("/other/legacy.exe", "legacy body");
		serve("/other/legacy.exe.crc32", crc("legacy body") + "\n");
		File legacy = local("legacy.exe", "old");
		assertTrue(Globals.downloadSetupFile(legacy, false, false, true, "/other/legacy.exe"));
		assertEquals("legacy body", read(legacy));

		// the .crc32 file cannot be parsed at first: the retry asks the server again
		serve("/other/retry.exe", "retried body");
		serve("/other/retry.exe.crc32", "busy");
		// Bare body bytes with no headers, served from the second request for this path on.
		later.put("/other/retry.exe.crc32", new Object[] { crc("retried body").getBytes() });
		File retry = local("retry.exe", null);
		assertTrue(Globals.downloadSetupFile(retry, false, false, true, "/other/retry.exe"));
		assertEquals("retried body", read(retry));
	}

	@Test
	public void crcMismatchKeepsTheOldFile() throws Exception {
		serve("/wp-content/uploads/pub/bad.exe", "tampered", "Content-crc32", crc("original"));
		File bad = local("bad.exe", "old");
		assertFalse(Globals.downloadSetupFile(bad, false, false, true));
		assertEquals("old", read(bad));
	}

	@Test
	public void currentFileIsSkipped() throws Exception {
		// The server copy is dated 2001 and the local one a day ago; the call returns true and the
		// local text stays.
		serve("/wp-content/uploads/pub/same.exe", "server", "Content-crc32", crc("server"), "Last-Modified", "Mon, 01 Jan 2001 00:00:00 GMT");
		File same = local("same.exe", "locals");
		assertTrue(Globals.downloadSetupFile(same, false, false, true));
		assertEquals("locals", read(same));
	}

	@Test
	public void tempPathIsWritable() {
		java.io.File temp = new java.io.File(Globals.getTempPath());
		assertTrue(temp.isDirectory());
		assertTrue(temp.canWrite());
	}
}
