/*
 * Installs a JVM-wide default handler that logs any uncaught exception with its thread's name and
 * stack trace.
 */
package CROSS.global;

import CROSS.log.LogInit;

import org.apache.logging.log4j.Logger;

public final class CROSSuncaughtExceptionHandler {

	static final Logger LOGGER = LogInit.getLogger();

	public static void setDefaultUncaughtExceptionHandler() {
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> LOGGER.error("Uncaught exception in thread " + t.getName(), e));
	}
}
