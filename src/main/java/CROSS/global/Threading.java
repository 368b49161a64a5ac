/*
 * A JVM shutdown hook sets a shared flag, and a cached pool of daemon threads runs background
 * tasks; mesleep polls the flag so sleeps end soon after shutdown begins.
 */
package CROSS.global;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Threading {

	private static volatile boolean shuttingDown = false;

	private static final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "CROSS-task");
		// Daemon threads do not keep the JVM from exiting.
		t.setDaemon(true);
		return t;
	});

	static {
		Runtime.getRuntime().addShutdownHook(new Thread(() -> shuttingDown = true));
	}

	public static boolean isShuttingDown() {
		return shuttingDown;
	}

	/** Sleeps ms; true (early) when shutting down or interrupted, false after the full sleep. */
	public static boolean mesleep(long ms, boolean b, boolean returnOnShutdown) {
		long end = System.currentTimeMillis() + ms;
		try {
			for (long left = ms; left > 0; left = end - System.currentTimeMillis()) {
				if (returnOnShutdown && shuttingDown) return true;
				// Sleeps in slices of at most 100 ms so the flag is checked often: 250 ms becomes
				// 100, 100 and about 50.
				Thread.sleep(Math.min(left, 100));
			}
		} catch (InterruptedException e) {
			// Restores the interrupt status so callers can still see it.
			Thread.currentThread().interrupt();
			return true;
		}
		return returnOnShutdown && shuttingDown;
	}

	public static void submitTask(Runnable r) {
		pool.execute(r);
	}
}
