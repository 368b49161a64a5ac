package CROSS.nativelibs;

import com.sun.jna.platform.win32.Advapi32Util;

/** Windows only. */
public final class NativeLib {

	/** The account's SID string; throws Win32Exception. */
	public static String getUserSID(String user) {
		// An unknown account throws Win32Exception rather than returning a value.
		return Advapi32Util.getAccountByName(user).sidString;
	}
}
