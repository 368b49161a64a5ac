package CROSS.nativelibs;

import com.sun.jna.platform.win32.Psapi;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.ptr.IntByReference;

import java.util.ArrayList;
import java.util.List;

/** The kernel32/psapi calls of this library (Windows only). */
public final class Kernel32 {

	public static final com.sun.jna.platform.win32.Kernel32 INSTANCE = com.sun.jna.platform.win32.Kernel32.INSTANCE;

	/** The IDs of the running processes, null on failure. */
	public static List<Integer> enumProcesses() {
		// Room for 4096 IDs; any running processes beyond that are cut off.
		int[] pids = new int[4096];
		IntByReference needed = new IntByReference();
		// The size is in bytes, 4096 × 4 = 16384. needed comes back as the bytes written, so 400
		// means 100 IDs.
		if (!Psapi.INSTANCE.EnumProcesses(pids, pids.length * Integer.BYTES, needed)) return null;
		List<Integer> result = new ArrayList<Integer>();
		for (int i = 0; i < needed.getValue() / Integer.BYTES; i++) result.add(pids[i]);
		return result;
	}

	/** The process's handle with query rights | extraAccess, null when refused. */
	public static WinNT.HANDLE getProcessHandle(int pid, int extraAccess) {
		// The caller owns the handle and must close it with CloseHandle.
		return INSTANCE.OpenProcess(WinNT.PROCESS_QUERY_LIMITED_INFORMATION | extraAccess, false, pid);
	}

	/** The file name of the process's image, null on failure. */
	public static String getProcessName(WinNT.HANDLE hProcess) {
		char[] buf = new char[1024];
		// size goes in as the buffer's length in chars and comes back as the chars written.
		IntByReference size = new IntByReference(buf.length);
		if (!INSTANCE.QueryFullProcessImageName(hProcess, 0, buf, size)) return null;
		String path = new String(buf, 0, size.getValue());
		// Example: "C:\Windows\notepad.exe" gives "notepad.exe"; a path with no backslash is
		// returned whole.
		return path.substring(path.lastIndexOf('\\') + 1);
	}
}
