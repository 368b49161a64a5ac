package CROSS.global;

import CROSS.local.interf.IRemoteProcess;
import CROSS.log.LogInit;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Logger;

public final class Streams {

	static final Logger LOGGER = LogInit.getLogger();

	/** The first line of is, or "". */
	public static String readSingleLineInputStreamNoNull(String what, InputStream is, boolean close) {
		try {
			// Decodes with the platform charset. The reader's buffer may take more of is than the
			// first line, so is should not be read further afterwards.
			String line = new BufferedReader(new InputStreamReader(is)).readLine();
			return line == null ? "" : line;
		} catch (IOException e) {
			LOGGER.error(what, e);
			return "";
		} finally {
			if (close) close(is);
		}
	}

	/** All the text of is, or ""; closes is. */
	public static String readEntireInputStreamNoNull(String what, InputStream is) {
		// Null gives "" without logging.
		if (is == null) return "";
		try {
			// Decoded with the platform charset.
			return new String(readEntireInputStreamAsBytes(what, is, 0, true));
		} catch (IOException e) {
			LOGGER.error(what, e);
			return "";
		}
	}

	/** All the bytes of is; expectedSize 0 or less when unknown. */
	public static byte[] readEntireInputStreamAsBytes(String what, InputStream is, int expectedSize, boolean close) throws IOException {
		try {
			// expectedSize only sizes the first buffer; a longer or shorter stream is still read
			// whole.
			ByteArrayOutputStream bos = new ByteArrayOutputStream(expectedSize > 0 ? expectedSize : 8192);
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) != -1) bos.write(buf, 0, n);
			LOGGER.debug("{}: read {} bytes", what, bos.size());
			return bos.toByteArray();
		} finally {
			if (close) close(is);
		}
	}

	/** Closes c quietly; returns null. */
	public static <T extends Closeable> T close(T c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				LOGGER.error("", e);
			}
		}
		// Always null, so a caller can write x = close(x) to drop its reference.
		return null;
	}

	/**
	 * Pumps p's output into <pid>.log in the temp folder and waits up to timeoutMs for p to end.
	 * @return its exit code; -1 when it timed out, or shutdown came first and returnEarlyOnShutdown is set.
	 */
	public static int pumpLogsAndResult(int pid, String[] command, Process p, boolean logCommand, boolean returnEarlyOnShutdown, int timeoutMs) {
		File log = new File(Globals.getTempPath() + pid + ".log");
		if (logCommand) LOGGER.debug("PID {} running: {} (output in {})", pid, Arrays.toString(command), log);
		// In place before the wait so that p's output is carried off while it runs. A full pipe
		// could otherwise hold p until the timeout.
		InputStreamPump.addLogPump(p, log);
		long end = System.currentTimeMillis() + timeoutMs;
		try {
			// Waits in steps of at most 100 ms so a shutdown is noticed. With timeoutMs 0, only a
			// p that has already ended gives its exit code.
			while (!p.waitFor(Math.min(100, Math.max(0, end - System.currentTimeMillis())), TimeUnit.MILLISECONDS)) {
				if (System.currentTimeMillis() >= end || (returnEarlyOnShutdown && Threading.isShuttingDown())) {
					LOGGER.warn("PID {} did not end in time: destroyed", pid);
					p.destroy();
					return -1;
				}
			}
			return p.exitValue();
		} catch (InterruptedException e) {
			LOGGER.error("", e);
			p.destroy();
			return -1;
		}
	}

	public static int pumpLogsAndResult(int pid, String[] command, IRemoteProcess rp, boolean logCommand, boolean returnEarlyOnShutdown, int timeoutMs) {
		// Only a LocalProcess has a Process to pump; any other IRemoteProcess, or null, gives -1.
		if (rp instanceof LocalProcess)
			return pumpLogsAndResult(pid, command, ((LocalProcess) rp).getProcess(), logCommand, returnEarlyOnShutdown, timeoutMs);
		LOGGER.error("Not a local process: {}", rp);
		return -1;
	}
}
