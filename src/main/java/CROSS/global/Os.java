package CROSS.global;

import CROSS.global.classloaders.ClassLoaderResolver;
import CROSS.local.interf.IElevateCaller;
import CROSS.log.LogInit;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Logger;

public class Os {

	static final Logger LOGGER = LogInit.getLogger();

	private static final Os os = new Os();

	/**
	 * Milliseconds; the limit handed over with the taskkill and sc commands below.
	 */
	static final int SERVICE_TIMEOUT = 30000;

	/** The processes runtimeExec0 started, by their command array, for cmdCleanup. */
	private static final Map<String[], Process> started = Collections.synchronizedMap(new IdentityHashMap<String[], Process>());

	public static Os os() {
		return os;
	}

	public static boolean isWindows() {
		return System.getProperty("os.name", "").startsWith("Windows");
	}

	/**
	 * Example: os.version "6.1" gives false, while "6.2" and "10.0" give true. A version whose
	 * first part is not a number throws NumberFormatException.
	 */
	public static boolean isWindows8_orBetter() {
		if (!isWindows()) return false;
		String[] v = System.getProperty("os.version", "0").split("\\.");
		int major = Integer.parseInt(v[0]);
		// The length check lets a bare "6" give false instead of an index error.
		return major > 6 || (major == 6 && v.length > 1 && Integer.parseInt(v[1]) >= 2);
	}

	public static boolean isWine() {
		// isWindows comes first so the registry is only queried on Windows.
		return isWindows() && Advapi32Util.registryKeyExists(WinReg.HKEY_LOCAL_MACHINE, "Software\\Wine");
	}

	public static String getSystemEnvVar(String name, String defaultValue) {
		String v = System.getenv(name);
		return v == null ? defaultValue : v;
	}

	public static String getWinDir() {
		return getSystemEnvVar("windir", "C:\\Windows");
	}

	public static String getComSpec() {
		return getSystemEnvVar("ComSpec", getWinDir() + "\\system32\\cmd.exe");
	}

	public static String getLineSep() {
		return System.getProperty("line.separator");
	}

	public static class Network {
		/** True when a network interface other than loopback is up. */
		public static boolean isOnline() {
			try {
				for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
					if (ni.isUp() && !ni.isLoopback()) return true;
				}
			} catch (SocketException e) {
				LOGGER.error("", e);
			}
			return false;
		}
	}

	/**
	 * Null, after logging, when the program cannot be started. stderr is merged so that one stream
	 * holds all output.
	 */
	private static Process start(String[] cmd) {
		try {
			return new ProcessBuilder(cmd).redirectErrorStream(true).start();
		} catch (IOException e) {
			LOGGER.error("Cannot start " + Arrays.toString(cmd), e);
			return null;
		}
	}

	/** Waits up to timeoutMs for p, reading its output meanwhile so that a full pipe cannot hold it; returns p with that output first in its stream. */
	private static Process waitFor(final Process p, int timeoutMs) {
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		long end = System.currentTimeMillis() + timeoutMs;
		try {
			InputStream is = p.getInputStream();
			byte[] buf = new byte[8192];
			// Each pass takes only what available() reports, so no read blocks. It then waits at
			// most 50 ms, less near the deadline and never below 0. timeoutMs 0 still gives one
			// pass.
			do {
				for (int n; (n = Math.min(is.available(), buf.length)) > 0; ) read.write(buf, 0, is.read(buf, 0, n));
			} while (!p.waitFor(Math.max(0, Math.min(50, end - System.currentTimeMillis())), TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end);
		} catch (IOException | InterruptedException e) {
			LOGGER.error("", e);
		}
		// What was drained comes first, then whatever p still writes, so the caller sees the
		// output whole and in order.
		final InputStream output = new SequenceInputStream(new ByteArrayInputStream(read.toByteArray()), p.getInputStream());
		// Only getInputStream differs from p; the six methods shown pass straight to p.
		return new Process() {
			public OutputStream getOutputStream() { return p.getOutputStream(); }
			public InputStream getInputStream() { return output; }
			public InputStream getErrorStream() { return p.getErrorStream(); }
			public int waitFor() throws InterruptedException { return p.waitFor(); }
			public int exitValue() { return p.exitValue(); }
			public void destroy() { p.destroy(); }
		};
	}

	/** Starts cmd (stderr merged into stdout); when wait, waits up to timeoutMs. Null when it cannot start. */
	public static Process runtimeExec0(String[] cmd, int timeoutMs, boolean wait) {
		Process p = start(cmd);
		if (p == null) return null;
		// Keyed by the array's identity: cmdCleanup finds the process only when handed this same
		// array. Starting again with that array replaces the entry.
		started.put(cmd, p);
		return wait ? waitFor(p, timeoutMs) : p;
	}

	public static Process runtimeExecAndWait(String[] cmd, int timeoutMs) {
		return runtimeExec0(cmd, timeoutMs, true);
	}

	/** Destroys the process that runtimeExec0 started for cmd if it still runs. */
	public static void cmdCleanup(String[] cmd) {
		// The entry is dropped even when the process has already ended.
		Process p = started.remove(cmd);
		if (p != null && p.isAlive()) p.destroy();
	}

	/**
	 * Blocks with no limit; -1 when interrupted.
	 */
	public static int resultOf(Process p) {
		try {
			return p.waitFor();
		} catch (InterruptedException e) {
			LOGGER.error("", e);
			return -1;
		}
	}

	/** Starts cmd with this process's own rights and waits up to timeoutMs. */
	public static LocalProcess launchWOElevationProcess(String[] cmd, int timeoutMs, IElevateCaller ec) {
		// Not recorded in started, so cmdCleanup never reaches it; the same holds for
		// elevateProcess.
		Process p = start(cmd);
		if (p == null) return null;
		return new LocalProcess(waitFor(p, timeoutMs));
	}

	/** Starts cmd with the highest rights this process has (it is started directly) and does not wait. */
	public static Object elevateProcess(String[] cmd, IElevateCaller ec, boolean returnEarlyOnShutdown, int timeoutMs) {
		Process p = start(cmd);
		return p == null ? null : new LocalProcess(p);
	}

	/** Calls {"RMI", className, staticMethodName, args...} in this process: its int result, 0 when void, -1 on failure. */
	public static int elevateMethodCall(String[] command, IElevateCaller ec, boolean returnEarlyOnShutdown) {
		// Example: {"RMI", "CROSS.global.ProcessTest", "twice", "21"} calls twice("21") and gives
		// 42. command[0] is not read. Every argument goes in as a String, so the method must be
		// public, static and take only Strings.
		try {
			Object[] args = Arrays.copyOfRange(command, 3, command.length);
			Class<?>[] types = new Class<?>[args.length];
			Arrays.fill(types, String.class);
			Method m = Class.forName(command[1], true, ClassLoaderResolver.getClassLoader()).getMethod(command[2], types);
			Object r = m.invoke(null, args);
			// Void methods give null here and so 0, as does any result that is not an Integer.
			return r instanceof Integer ? (Integer) r : 0;
		} catch (Throwable e) {
			// Any failure gives -1. This covers fewer than three elements, a missing class or
			// method, and an exception thrown by the method. A method that itself returns -1 looks
			// the same.
			LOGGER.error("", e);
			return -1;
		}
	}

	public static int taskkill_ElevateIfNeeded(String imageName, IElevateCaller ec, boolean force) {
		// /F makes taskkill end the processes forcibly; /IM matches them by image name.
		String[] cmd = force ? new String[]{"taskkill", "/F", "/IM", imageName} : new String[]{"taskkill", "/IM", imageName};
		return Globals.elevateReturningRetCode(cmd, ec, true, SERVICE_TIMEOUT);
	}

	public int stopService(String name) {
		return Globals.elevateReturningRetCode(new String[]{"sc", "stop", name}, null, true, SERVICE_TIMEOUT);
	}

	public int deleteService(String name) {
		return Globals.elevateReturningRetCode(new String[]{"sc", "delete", name}, null, true, SERVICE_TIMEOUT);
	}
}
