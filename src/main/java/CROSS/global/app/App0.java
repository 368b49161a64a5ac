package CROSS.global.app;

import CROSS.log.LogInit;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.Logger;

public class App0 {

	static final Logger LOGGER = LogInit.getLogger();

	private static final AtomicInteger pidCounter = new AtomicInteger();

	/** The path of the jar (or classes folder) that App0 was loaded from. */
	public static String getMyExePathAndFileName() {
		try {
			return new File(App0.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		} catch (Exception e) {
			LOGGER.error("", e);
			return null;
		}
	}

	public static int getNextPID() {
		return pidCounter.incrementAndGet();
	}
}
