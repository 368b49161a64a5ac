/*
 * Scans a character stream for a piece of text and remembers once it has been found.
 */
package CROSS.global.io;

import CROSS.log.LogInit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.logging.log4j.Logger;

public class FindableStream {

	static final Logger LOGGER = LogInit.getLogger();

	private final BufferedReader r;
	private boolean found = false;

	public FindableStream(InputStream is) {
		r = new BufferedReader(new InputStreamReader(is));
	}

	/** Reads until text is seen or the stream ends. */
	public FindableStream find(String text, boolean ignoreCase) {
		StringBuilder window = new StringBuilder();
		try {
			int c;
			// Once found, later calls read nothing; reading stops right after the match and leaves
			// the rest of the stream unread.
			while (!found && (c = r.read()) != -1) {
				window.append((char) c);
				// Keeps only the last text.length() chars: for "ok" in "xok", the window "xok"
				// shrinks to "ok" and matches. Empty text matches after the first char is read.
				if (window.length() > text.length()) window.deleteCharAt(0);
				found = window.length() == text.length() && window.toString().regionMatches(ignoreCase, 0, text, 0, text.length());
			}
		} catch (IOException e) {
			LOGGER.error("", e);
		}
		return this;
	}

	public boolean isFound() {
		return found;
	}
}
