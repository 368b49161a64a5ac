package CROSS.log;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class LogInit {

	/** The log4j2 Logger named after the class that calls this method. */
	public static Logger getLogger() {
		return LogManager.getLogger(new Throwable().getStackTrace()[1].getClassName());
	}
}
