package CROSS.global;

public final class Strings {

	/** The caller's n top stack frames, for a log line. */
	public static String shortStackTrace(int n) {
		StackTraceElement[] st = new Throwable().getStackTrace();
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= n && i < st.length; i++) {
			sb.append(i == 1 ? "" : " <- ").append(st[i]);
		}
		return sb.toString();
	}

	private static boolean isQuoted(String s) {
		return s.length() > 1 && s.startsWith("\"") && s.endsWith("\"");
	}

	public static String stripQuotes(String s) {
		return isQuoted(s) ? s.substring(1, s.length() - 1) : s;
	}

	public static String quoteUserName(String s) {
		return "\"" + s + "\"";
	}

	public static String quoteIfNeeded(String s, boolean force) {
		if (isQuoted(s) || !(force || s.contains(" "))) return s;
		return quoteUserName(s);
	}

	/** Puts a blank between two adjacent ',' or '\n' and after a trailing one, so split() keeps blank entries. */
	public static String pad4split(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 8);
		boolean lastWasSep = false;
		for (char c : s.toCharArray()) {
			boolean sep = c == ',' || c == '\n';
			if (sep && lastWasSep) sb.append(' ');
			sb.append(c);
			lastWasSep = sep;
		}
		if (lastWasSep) sb.append(' ');
		return sb.toString();
	}

	/** One command line, each element through quoteIfNeeded(). */
	public static String aryToStringWithProperQuoting(String[] a, boolean force) {
		StringBuilder sb = new StringBuilder();
		for (String s : a) {
			if (sb.length() > 0) sb.append(' ');
			sb.append(quoteIfNeeded(s, force));
		}
		return sb.toString();
	}
}
