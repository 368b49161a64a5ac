/*
 * Holds process-wide static helpers plus one shared key/value table. The static block installs a
 * security manager and exception handler, builds globalInstance (whose constructor creates objMap)
 * and preloads classes, so getVarByName, setVarByName and removeVarByName work only after class
 * initialisation and lock on globalInstance. Setup-file downloads run downloadSetupFile, then
 * downloadFile (taking a CRC32 from getCRC32FromHeaders or getCRC32FromWebsite), then copy the
 * temporary file from getTempPath over the target. Process lookup goes through listTaskMatches,
 * with native enumeration first and tasklist.exe as fallback, and feeds foundInTaskList,
 * getTaskListEntries and both terminateThese overloads. Multipart uploads are Base64-decoded,
 * optionally unzipped and CRC-checked in getContent, which the header parsers below support.
 */
package CROSS.global;

import CROSS.concurrent.SingletonHelper;
import CROSS.global.app.App0;
import CROSS.global.classloaders.ClassLoaderResolver;
import CROSS.global.db.CROSSDB;
import CROSS.global.io.FindableStream;
import CROSS.global.io.Zip;
import CROSS.global.swing.SwingUtils;
import CROSS.local.interf.ICROSSDB;
import CROSS.local.interf.IElevateCaller;
import CROSS.local.interf.IL17TrayIcon;
import CROSS.local.interf.IRemoteProcess;
import CROSS.local.interf.IShutdownProc;
import CROSS.log.LogInit;
import CROSS.nativelibs.Kernel32;
import CROSS.nativelibs.NativeLib;
import CROSS.os.filesystem.File;
import CROSS.os.jar.ReadJar;

import com.sun.jna.platform.win32.W32Errors;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinError;
import com.sun.jna.platform.win32.WinNT;

import java.awt.Font;
import java.awt.TrayIcon;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.CRC32;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitorInputStream;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.logging.log4j.Logger;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;

public class Globals {

	static final Logger LOGGER = LogInit.getLogger();

    /**
     * Lock used only by getTempPath; tryTempPathValue writes strTempPath and is only called while
     * this lock is held.
     */
    private final static Object strTempPath_sync = new Object();

	/**
	 * Assigned once in the static block; its monitor also serialises every access to objMap
	 * through the three VarByName accessors.
	 */
	public static final Globals globalInstance;
    /**
     * Raw Hashtable created by the first Globals constructor call; because Hashtable refuses null
     * keys and values, a null key or value passed to the accessors throws NullPointerException.
     */
    private static Hashtable objMap;

    static final File downloadJRE = new File("C:\\CROSSUPD\\jre-8u221-windows-i586.exe");
    
    /**
     * Debug-logs every response header value, then reads Content-crc32 as a long;
     * getHeaderFieldLong yields the default -1 both when the header is missing and when it is not
     * a number. In either case it falls back to fetching the sibling ".crc32" resource, so -1 from
     * here means both sources failed.
     */
    private static long getCRC32FromHeaders(URLConnection connection, URL originalURL) 
    {
    	Map<String, List<String>> headers = connection.getHeaderFields();
    	LOGGER.debug("Headers List...", Strings.shortStackTrace(10));
    	headers.entrySet().stream().forEach(hdr->{ hdr.getValue().stream().forEach(v->{ LOGGER.debug("Header {}: {}", hdr.getKey(), v); }); });
		long crc32 = connection.getHeaderFieldLong("Content-crc32", -1);
		if (crc32==-1)
			crc32 = getCRC32FromWebsite(originalURL);
		
		return crc32;
    }

    /**
     * Last candidate tried by getTempPath; it already ends with a backslash, so tryTempPathValue
     * uses it unchanged.
     */
    private static final String initTempDir = "C:\\CROSSUPD\\WORK\\";

    /**
     * Cached temp directory, always ending in a backslash once set; getTempPath reuses it only
     * while the directory still exists.
     */
    private static volatile String strTempPath = null;

    public static HashMap<String, Font> mapFonts = new HashMap<String, Font>();
    
    public static final long version = 1; 


/**
 * Order matters here: the handler is set before globalInstance exists, the constructor must run
 * before any VarByName call, and class preloading comes last.
 */
static
{
	if (System.getSecurityManager() == null) //only installed when none is in place so an existing one is not clobbered
	{
		try { System.setSecurityManager(new NullSecurityManager()); } catch (Throwable e) {}
	}
	
    CROSSuncaughtExceptionHandler.setDefaultUncaughtExceptionHandler();

    LOGGER.debug("Debug-Globals ClassLoad: Begin Static Init...(LOG0 entry--first entry in log file)");

    // The constructor creates objMap, so the instance accessors can be used from here on.
    globalInstance = new Globals();

    try {
		// A missing class is only logged and startup continues; any other exception from
		// preloading leaves the static block and fails class initialisation.
		ClassLoaderResolver.preloadClassesUsing(ClassLoaderResolver.getClassLoader());
	} catch (ClassNotFoundException e) {
		LOGGER.error("", e);
	}

    LOGGER.debug("Debug-Globals ClassLoad: End Static Init...");

}
    
    
/**
 * Missing attributes come back as "", so callers cannot tell absent from empty; a stored value
 * that is not a String throws ClassCastException at the cast.
 */
public static String getAttribute(HttpServletRequest req, String fn) {
    if(req==null) throw new IllegalArgumentException("Request not available");
    HttpSession session=req.getSession();
    if(session==null) throw new IllegalArgumentException("Session not available");
    String s=(String)session.getAttribute(fn);
    if(s==null) s="";
    return s;
}

/**
 * Same checks, lookup and "" default as getAttribute.
 */
public static String getSessionAttribute(HttpServletRequest req, String fn) {
    if(req==null) throw new IllegalArgumentException("Request not available");
    HttpSession session=req.getSession();
    if(session==null) throw new IllegalArgumentException("Session not available");
    String s=(String)session.getAttribute(fn);
    if(s==null) s="";
    return s;
}
    
    /**
     * Prints every system property to standard output, logging rather than propagating any
     * failure, and creates objMap only when it is still null, so a second instance shares the
     * existing table.
     */
    public Globals()
    {

       LOGGER.debug("Debug-Globals ClassLoad: 7");
    	try{
	        Properties sysProps = System.getProperties();
	        sysProps.list(System.out);
    	}catch(Throwable e) { LOGGER.error("", e); }
        LOGGER.debug("Debug-Globals ClassLoad: 8");
        if (objMap == null) objMap = new Hashtable();
       LOGGER.debug("Debug-Globals ClassLoad: 9");
    }
    
	/**
	 * Kills by image name, with elevation, only the names that foundInTaskList matches (a '*' is
	 * allowed); names with no running process are skipped without a call.
	 */
	public static void terminateThese(String[] names)
	{
		for (String name: names)
		{
			boolean result = foundInTaskList(name);
			
			if (result)
			{
				Os.taskkill_ElevateIfNeeded(name, null, true);
			}
				
		}
	}
	
	
	/**
	 * Upper-cases the caller's array in place, then finds matching PIDs and force-kills each one
	 * by PID with elevation, skipping any PID listed in excludedPIDs; kill return codes are
	 * ignored.
	 */
	public static void terminateThese(String[] names, int[] excludedPIDs)
	{
		for (int i = 0; i < names.length; i++)
		{
			names[i] = names[i].toUpperCase();
			String filter = names[i].replaceFirst("\\.", "\\.");
			// Only the first '*' is turned into ".*", so "JAVA*.EXE" becomes the pattern
			// "JAVA.*.EXE", which listTaskMatches applies to whole upper-cased process names.
			filter = filter.replaceFirst("\\*", ".*");
			
			System.out.println("TaskList Filter Input: " + filter);
			Map<Integer, String> map = listTaskMatches(names[i], filter, new HashMap<Integer, String>());
			if (!map.isEmpty())
			{
				NEXT_ENTRY:
				for (Map.Entry<Integer, String> entry: map.entrySet())
				{
					Integer pid = entry.getKey();
					for (int j = 0; j < excludedPIDs.length; j++)
					{
						// pid is unboxed for this comparison, so the check is numeric rather than
						// by reference.
						if ( pid == excludedPIDs[j] ) continue NEXT_ENTRY;
					}
	
					elevateReturningRetCode(new String[]{"taskkill", "/F", "/PID", pid.toString()}, null, true, Os.SERVICE_TIMEOUT);
				}
			}	
		}
	}
	
	public static void displayTIMsg(String caption, String msg, TrayIcon.MessageType messageType) {
		SingletonHelper.getTrayIcon().displayTrayIconMsg(caption, msg, messageType );
	}
	
	/**
	 * The cast is unchecked, so a class that does not implement IL17TrayIcon is only caught later,
	 * when it is used.
	 */
	public final static Class<IL17TrayIcon> getImplAsIL17TrayIcon(String className) throws ClassNotFoundException {
		Class<IL17TrayIcon> cls = (Class<IL17TrayIcon>) Class.forName(className);
		return cls;
	}

	/**
	 * Loads both classes by name; asSubclass throws ClassCastException when className is not
	 * assignable to asInterf.
	 */
	public final static Class getImplAs(String className, String asInterf) throws ClassNotFoundException {
		Class cls = Class.forName(className);
		return cls.asSubclass(Class.forName(asInterf));
	}

	/**
	 * Returns true when Os.Network reports no connection. The warning is shown through reflection
	 * on a class named by string, and any failure there is only logged and does not change the
	 * result.
	 */
	public static boolean indicateToUserIfOffline(boolean showMsg) {
		
		boolean offline = !Os.Network.isOnline();

		if (offline)
		{
			if (showMsg)
			{
				try{
					Class<IL17TrayIcon> c = getImplAsIL17TrayIcon("CROSS.L17.utilities2.L17HelperTrayIcon");
					Method m = c.getMethod("displayTrayIconMsg", String.class, String.class, TrayIcon.MessageType.class);
					m.setAccessible(true);
					m.invoke(SingletonHelper.getTrayIcon(), "Your computer appears to be offline!", 
							"Your computer appears to be offline!  This might degrade the performance of Library 1.7 or cause some functions to be inaccessible.", 
								TrayIcon.MessageType.WARNING);
					
				} catch (Exception e) {
					LOGGER.error("error displaying message", e);
				}
			}
		}
		
		return offline;
	}
	
	/**
	 * Multi-user mode is chosen purely by whether a marker file exists.
	 */
	public static boolean inMultiUserMode() {
		return File.safeExists("C:\\cross_jv\\muServerMode.txt", false);
	}
	
    /**
     * Doubles every single quote and wraps the result in quotes, so O'Neil becomes 'O''Neil'; a
     * null argument throws NullPointerException.
     */
    public static String dbStrField(String in) { return "'" + in.replace("'", "''") + "'"; }
		
	/**
	 * Loads and initialises the class through the given loader and calls its no-argument
	 * constructor. It returns null when the class is missing or cannot be accessed or
	 * instantiated; anything else thrown by the constructor is not caught here.
	 */
	public static Object iniObjByName(String classname, ClassLoader cl) {
		
		Object o = null;
		Class c;
		LOGGER.debug("Creating " + classname + " object...");
		try {
			c = Class.forName(classname, true, cl);
			try {
				o = c.newInstance();
			} catch (IllegalAccessException e2) {
				LOGGER.error("", e2);
				o = null;
			} catch (InstantiationException e3) {
				LOGGER.error("", e3);
				o = null;
			}
		} catch (ClassNotFoundException e) {
			LOGGER.error("", e);
			o = null;
		}
		return o;
	}

	/**
	 * Result codes: the permissions column on a full match, 1 when no row is found or the stored
	 * UserID differs, 2 for a wrong password, 3 after an SQLException. Only the first row is
	 * examined, and the finally block closes the result set on every path, including the early
	 * returns.
	 */
	public static Object login(CROSSDB dbCust, String userID, String password)
	{
	    ResultSet rs = null;
		try {
			rs = dbCust.query("SELECT * FROM Users WHERE UserID = " + dbStrField(userID) + ";");
			if(rs.next()) {
                // Both comparisons are exact and case-sensitive, so a row the database matched
                // under looser rules, such as a case-insensitive collation, still yields 1.
                if(rs.getString("UserID").compareTo(userID) == 0) {
                    if(rs.getString("Password").compareTo(password) == 0) {
                        return rs.getObject("permissions");
                    } else return 2;
                } else return 1;
            } return 1;
		} catch (SQLException e) {
			LOGGER.error("", e);
		}finally{ rs = SQLLib.rsClose(rs); }
		return 3;
	}
	
	/**
	 * Returns false only for a null db. Each CREATE runs in its own try, so a table that already
	 * exists (or any other SQL error) is logged and the remaining statements still run, and the
	 * method returns true even if all three failed.
	 */
	public static boolean CreateBasicTables(ICROSSDB db)
	{
    	if (db==null) return false;
		try {
			db.update("CREATE TABLE SeqControl ( id BIGINT GENERATED BY DEFAULT AS IDENTITY, ClientID BIGINT, frameID BIGINT, sequenceKey VARCHAR(10), release INT, transSeq BIGINT, base BIGINT, period BIGINT, max BIGINT );");
		} catch (SQLException ex) {	LOGGER.error("", ex); }
		try {
			db.update("CREATE TABLE SeqFrames ( id BIGINT GENERATED BY DEFAULT AS IDENTITY, ClientID BIGINT, frameID BIGINT, sequenceKey VARCHAR(10), release INT, transSeq BIGINT, base BIGINT, period BIGINT, max BIGINT, compressing BIT);");
		} catch (SQLException ex) {	LOGGER.error("", ex); }
		try {
			db.update("CREATE TABLE Clients ( ClientID BIGINT, MachineName VARCHAR(10), cookie OTHER, CookieHash INT, deadClient BIT );");
		} catch (SQLException ex) {	LOGGER.error("", ex); }
		return true;
	}

	/**
	 * Same per-statement error handling as CreateBasicTables, but without a null check, so a null
	 * syncRequestdb throws.
	 */
	public static void CreateSyncRequestTables(CROSSDB syncRequestdb)
	{
		try {
			syncRequestdb.update("CREATE TABLE SyncRequests ( ClientTransID BIGINT, ClientID BIGINT, RequestID BIGINT, Request OTHER, Applied BIT );");
		} catch (SQLException ex) {	LOGGER.error("", ex); }
	}

	
	/**
	 * Fragments meant to be appended after an existing WHERE condition, because of the leading "
	 * AND"; server sequence rows are those with a non-null release.
	 */
	public static String ServerSeqRec() { return " AND release IS NOT NULL"; }
	public static String ClientSeqRec() { return " AND release IS NULL"; }
	
	/**
	 * Creates the target folder, then extracts five companion files, each named dbPrefix plus a
	 * fixed suffix, from the running jar into it.
	 */
	public static void unjarDBIfNeeded(File dbPathRoot, String dbPrefix)
	{
		Calendar today = Calendar.getInstance();
		Calendar todayDetail = Calendar.getInstance();

	    dbPathRoot.mkdirs();
	    
	    LOGGER.debug("unjarring database: {} into the dbPathRoot: {}", dbPrefix, dbPathRoot);
	    ReadJar.unJarToPath2("", dbPrefix+".log", dbPathRoot.getPath());
	    ReadJar.unJarToPath2("", dbPrefix+".script", dbPathRoot.getPath());
	    ReadJar.unJarToPath2("", dbPrefix+".properties", dbPathRoot.getPath());
	    ReadJar.unJarToPath2("", dbPrefix+".data", dbPathRoot.getPath());
	    ReadJar.unJarToPath2("", dbPrefix+".lck", dbPathRoot.getPath());
	}
	
	/**
	 * Returns null for an absent key. The lock on globalInstance is the same one setVarByName and
	 * removeVarByName take, so a read never interleaves with their updates.
	 */
	public final Object getVarByName(String key)
	{
        // sync lock to ensure no inserts or deletes...
		synchronized(globalInstance)
		{
	        // return the requested object from the hashtable
			return objMap.get(key);
	    }
	}

    // Function: setVarByName
    // Purpose: responsible for setting the a given Object obj to a given String key in a hash table
    // Parameters: String key, Object obj
    // Returns: nothing

	public final void setVarByName(String key, Object obj)
	{
		// sync lock to ensure no inserts or deletes...
		synchronized(globalInstance)
		{
	        // store the requested object in the hashtable
	        objMap.put(key, obj);
	    }
	}

	/**
	 * Removing a key that is not present does nothing.
	 */
	public final void removeVarByName(String key)
	{
		// sync lock to ensure no inserts or deletes...
		synchronized(globalInstance)
		{
	        // remove the requested object from the hashtable
			objMap.remove(key);
	    }
	}
	// Collects the recipients whose addresses end in juno.com; null when there are none
	public static final ArrayList<RcptWType> getNonAttachableEmailAddresses(ArrayList<RcptWType> recipients)
	{
		// The capacity is sized to the input, so the list never has to grow; the suffix test
		// lower-cases each address first, so upper-case domains match too.
		ArrayList<RcptWType> v = new ArrayList<RcptWType>(recipients.size());

		recipients.stream().forEach( recipient ->{
			String r = recipient.recipient;
			if (r.toLowerCase().endsWith("juno.com"))
			{
					v.add(recipient);
			}
		});
		
		if (v.isEmpty())
			return null;
		else
			return v;
	}

	/**
	 * Bundles a command, its elevation caller and an output mode. elevateReturningProcess fills p
	 * with the remote process, and releaseProcess destroys it and clears the field.
	 */
	public final static class CmdBlock {
		private String[] cmd = null;
		private IElevateCaller ec = null;
		public enum Mode { SYSTEM_AUTO_PUMPS_OUPUT, CALLER_WILL_PUMP_OUTPUT };
		private Mode inMode = Mode.SYSTEM_AUTO_PUMPS_OUPUT;
		/**
		 * Left protected and non-final because the enclosing class assigns it directly in
		 * elevateReturningProcess.
		 */
		protected IRemoteProcess p = null;
		
		public CmdBlock() { }
		
		public CmdBlock(String[] cmd, IElevateCaller ec, Mode inMode) {
			this.cmd = cmd;
			this.ec = ec;
			this.inMode = inMode;
		}
		public final IElevateCaller getEc() {
			return ec;
		}
		public final IRemoteProcess getProcess() {
			return p;
		}
		/**
		 * A failure to destroy is only logged at warn or error level; p is cleared either way, so
		 * a second call does nothing.
		 */
		public final void releaseProcess() {
			if (p!=null) {
				try { p.destroy(); } 
				catch (RemoteException e) { LOGGER.warn("",e);
				} catch (Throwable e) { LOGGER.error("",e);
				}
				p=null;
			}
		}
	}
	
	/**
	 * Resolves a user's SID by native call first, returning "ERROR" on non-Windows systems or when
	 * Windows reports no mapping for the name. Other Win32 failures fall through to running
	 * user2sid.exe; exceptions of other types from NativeLib are not caught.
	 */
	public static String getSIDforUser(String username, IElevateCaller ec)
	{
		username = Strings.stripQuotes(username);
		
		Process p;

		try {
			if (!Os.isWindows()) return "ERROR"; //we run on Win OSes currently
			return NativeLib.getUserSID(username);
		} catch (Win32Exception E) {
			// Both sides are HRESULTs compared as ints, so only the ERROR_NONE_MAPPED code skips
			// the fallback.
			if (E.getHR().intValue()==W32Errors.HRESULT_FROM_WIN32(WinError.ERROR_NONE_MAPPED).intValue()) { //HRESULT of ERROR_NONE_MAPPED
		    	LOGGER.debug("Error# retrieving SID  for \""+username + "\" via win32 calls--No username-SID Mapping Found!");
		    	return "ERROR";
			}
		    LOGGER.debug("Error# retrieving SID  for \""+username+"\" via win32 calls (calling user2sid.exe next): "+E.getHR().intValue(), E);
		}
		
		//fallback: resolve the SID with user2sid.exe
		
		username = Strings.quoteUserName(username);
		
		// The tool is extracted to two folders, but only the copy named in cmd[0] below is run.
		ReadJar.unJarToPath2("", "user2sid.exe", "C:\\CROSSUPD\\user2sid.exe", App0.getMyExePathAndFileName(), ReadJar.Parms.DEFAULT);
		ReadJar.unJarToPath2("", "user2sid.exe", "C:\\CROSS_JV\\UTIL\\user2sid.exe", App0.getMyExePathAndFileName(), ReadJar.Parms.DEFAULT);
		
		String[] cmd = new String [2];
		cmd[0] = "C:\\CROSS_JV\\UTIL\\user2sid.exe";
		cmd[1] = username;
		
		try {
			// Times out after 5000 ms; a null process means it could not be started.
			p = Os.runtimeExec0(cmd, 5000, true);
			if (p == null) return "ERROR";
			
			// Only the first output line is read; an empty line, or one containing "failed" in any
			// case, ends in "ERROR".
			String strSID = Streams.readSingleLineInputStreamNoNull("usertosid.exe: ", p.getInputStream(), true).trim();
			if (strSID.length()!=0 && !strSID.toLowerCase().contains("failed")) {
				return strSID;
			}
		} catch (Throwable e) {
	    	LOGGER.error("", e);
		} finally {
			// Runs whether the lookup succeeded or threw.
			Os.cmdCleanup(cmd);
		}
		return "ERROR";
	}	
	
	/**
	 * Calendar.MONTH is zero-based, hence the +1; March the 5th prints as YYYY/03/05 when
	 * formatted and YYYY0305 otherwise, with month and day always two digits.
	 */
	public static String todaysDate(boolean formatted)
	{
	    Calendar c = new GregorianCalendar();
	    if (formatted)
	    	return 	String.valueOf(c.get(Calendar.YEAR)) + "/" + 
					String.format("%02d", c.get(Calendar.MONTH)+1) + "/" + 
					String.format("%02d", c.get(Calendar.DAY_OF_MONTH));
		else
			return 	String.valueOf(c.get(Calendar.YEAR)) + 
					String.format("%02d", c.get(Calendar.MONTH)+1) + 
					String.format("%02d", c.get(Calendar.DAY_OF_MONTH));
	}

	public static boolean isLatestShippingJavaRelease()
	{
		String ver = getJavaVersion();
		
		return true;
	}

	/**
	 * A simple prefix test on java.version: "1.8.0_221" passes, while "11.0.2" or "17" fail, and
	 * so does "" when the property could not be read.
	 */
	public static boolean isUsableJavaRelease()
	{
		String ver = getJavaVersion();
		LOGGER.debug("isUsableJavaRelease() check\ntrace: {}", Strings.shortStackTrace(8));

		if (ver.startsWith("1.8"))
		{
			return true;
		}

		if (ver.startsWith("1.9"))
		{
			return true;
		}
		
		return false;
	}

	/**
	 * Parses the text after the last '_', so "1.8.0_221" gives 221. A version without '_' is
	 * parsed whole, so "17" gives 17, while "11.0.2" or "1.8.0_221-b11" fail to parse and give 0
	 * after logging the error.
	 */
	public static int getJavaReleaseLevel()
	{
		String ver = getJavaVersion();
		try
		{
	    	String[] segs = ver.split("_");
	    	return Integer.valueOf(segs[segs.length-1]);
		}catch(Throwable e) 
		{
			LOGGER.error("ERROR Getting Java Release Level!", e); return 0;
		}
	}

	/**
	 * Any exception while reading the property, such as a SecurityException, gives "".
	 */
	public static String getJavaVersion()
	{
		try {
			String ver = System.getProperty("java.version");
			LOGGER.debug("java.version: {}", ver);
			return ver;
		} catch (Throwable e) { return ""; }
	}
	
	public final static boolean recommendAvailableJavaUpdate() {
		return false;
	}

	/**
	 * The service is stopped before it is deleted, and both calls use the same fixed service name.
	 */
	public static void removeService() {
		Os.os().stopService("CROSS Library 1.7 Helper Server");
		Os.os().deleteService("CROSS Library 1.7 Helper Server");
	}
	
	/**
	 * Passes every argument, including the shutdown callback, straight to SwingUtils.
	 */
	public static final String showInputDialog(IShutdownProc cb, JFrame parent, Object msg, String title, int msgType, Icon icon, Object[] selectionValues, Object initValue)
	{
		return SwingUtils.showInputDialog(cb, parent, msg, title, msgType, icon, selectionValues, initValue);
	}
	
	
	/**
	 * Button labels follow optionType: YES_NO gives two, YES_NO_CANCEL gives three, and anything
	 * else gives OK/Cancel. defaultOption indexes that array, so it must be 0 to 1 or 0 to 2, or
	 * an ArrayIndexOutOfBoundsException is thrown.
	 */
	public static boolean promptUserOKCancel(JFrame parent, String msg, String caption, int msgType, int optionType, int defaultOption)
	{
		Object[] options;
		if(optionType==JOptionPane.YES_NO_OPTION) {
			options = new Object[]{"Yes", "No"};
		} else if(optionType==JOptionPane.YES_NO_CANCEL_OPTION) {
			options = new Object[]{"Yes", "No", "Cancel"};
		} else {
			options = new Object[]{"OK", "Cancel"};
		}
		
		int i = SwingUtils.showOptionDialog(null, parent, msg, caption, optionType, msgType, null, options, options[defaultOption]);
		// JOptionPane.OK_OPTION and YES_OPTION are both 0, so a result of 0 counts as consent;
		// every other value returns false.
		if ( i==JOptionPane.OK_OPTION )
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	// Retrieves Windows Username from the environment / System
	public static final String getUserName()
	{
        // Reads USERNAME from the environment, or from a system property only if getenv throws.
        // The result is trimmed and lower-cased, so " Admin " becomes "admin", and it is "" when
        // nothing was found.
        String username = "";
        
        try {
        	username = System.getenv("USERNAME");
        	if (username==null) username = "";
        } catch (Throwable e) {
        	LOGGER.error("Could not retrieve USERNAME using .getenv()--defaulting to .getProperty()", e);
        	try {
        		username = System.getProperty("USERNAME", "");
        	} catch (Throwable E) {
        		LOGGER.error("Could not retrieve USERNAME using .getProperty() in order to process pending registry commands for this user account!",E);
        	}
        }
        if (username.trim().length()==0) {
        	LOGGER.error("Could not retrieve USERNAME using .getenv() OR .getProperty() in order to process pending registry commands for this user account!");
        } else
        	LOGGER.info("Username: \'"+username+"\' retrieved from environment.");
        
        // The empty case was logged above but is still returned as "".
        return username.trim().toLowerCase();
	}	

    /**
     * Fetches "<url>.crc32" in two loops that are unbounded apart from their exits: the first
     * repeats until a connection answers a content-length request, and the second repeats until
     * the body parses as a decimal long. Failed rounds wait 5 s each, and a true result from
     * Threading.mesleep or a malformed URL ends the method with -1.
     */
    private final static long getCRC32FromWebsite(URL urlIn) //returns -1 on error
    {
		String strFilename = urlIn.toExternalForm()+".crc32";
    	LOGGER.debug(">>>  WARNING:  Legacy mode attempt for CRC32 for: {}", strFilename);

    	boolean success;    	
    	URLConnection connection = null;
    	int i;
    	URL url;

		boolean computerOffline = false;
	    
		try {
	    	i = 0;
	    	do { //after every 5 failed tries check whether the computer is offline
	        	success=false;
	        	try {
	        		url = new URL(strFilename);
	        		LOGGER.debug("Resolved to: {}", url.toExternalForm());
	
					//open a connection to that source
		            connection = url.openConnection();
	                setBaseReadTimeout(connection);

	                //get the size of the file
	                connection.getContentLength(); //value is not needed
	                // break skips the 5 s wait below, and i is reset so the second loop starts its
	                // own failure count from zero.
	                success = true;
	                i = 0;
	                break;
	        	} catch (MalformedURLException e) {
	    	    	LOGGER.error("CRITICAL DOWNLOAD ERROR!",e);
	    	    	return -1;
	        	} catch (IOException e) {
	        		LOGGER.error("",e);
	        	} catch (Throwable e) {
	    	    	LOGGER.error("CRITICAL DOWNLOAD ERROR!",e);
	        	}
	        	if (!success) {
	                // Post-increment: failures with i at 0 to 3 pass by, and the fifth consecutive
	                // failure sees 4 > 3, checks connectivity and resets i.
	                if (i++ > 3) {
	    				i = 0;
	    				computerOffline = indicateToUserIfOffline(false);
	    				if (computerOffline){
	                        //PROMPT USER TO RE-CONNECT AND TRY TO DOWNLOAD AGAIN...
	    		    		String msg = "Your computer appears to be offline at this time!  \n\nPlease re-connect to the internet and click OK to retry the download.";
	    		    		SwingUtils.showMessageDialog(null, null, msg, "Your system appears to be offline...", JOptionPane.WARNING_MESSAGE);
	    				}
	                }
	        	}
				// Reached only after a failed attempt, because success leaves through break above.
				if (Threading.mesleep(5000, false, true)) return -1;
			} while (!success);
        	
			BufferedInputStream bufIn = null;
			InputStream is = null;
			
			long crc32;
		    do {
		    	bufIn = null;
		    	success = false;
				try {
					// The first pass reuses the first loop's connection; the finally block nulls
					// it, so each retry opens a new one.
					if (connection == null) { //a retry: the last connection's stream is closed
						connection = new URL(strFilename).openConnection();
						setBaseReadTimeout(connection);
					}

	                //open an input stream to the file
	                is = connection.getInputStream();
	                bufIn = new BufferedInputStream(is);


					String sCRC32 = Streams.readSingleLineInputStreamNoNull(strFilename, bufIn, true);
					// Text that is not a decimal number throws NumberFormatException, which the
					// Throwable handler logs before another round.
					crc32 = Long.valueOf(sCRC32);
					
					success = true;
					// The finally block still runs before this return, but with success set it
					// skips the offline check.
					return crc32;
	                            	            	
				} catch (IOException e) {
					LOGGER.error("", e);
				} catch (Throwable e) {
					LOGGER.error("CRITICAL DOWNLOAD ERROR!",e);
				} finally {
					bufIn = Streams.close(bufIn);
					is = Streams.close(is);
					connection = null;
					
		        	// Same every-fifth-failure rule as the first loop, sharing the counter i.
		        	if (!success)
		        		if (i++ > 3){
		    				i = 0;
		    				computerOffline = indicateToUserIfOffline(false);
		    				if (computerOffline){
		                        //PROMPT USER TO RE-CONNECT AND TRY TO DOWNLOAD AGAIN...
		    		    		String msg = "Your computer appears to be offline at this time!  \n\nPlease re-connect to the internet and click OK to retry the download.";
		    		    		SwingUtils.showMessageDialog(null, null, msg, "Your system appears to be offline...", JOptionPane.WARNING_MESSAGE);
		    				}
		                }
				}
				if (Threading.mesleep(5000, false, true)) return -1;
			} while (!success);
		} finally {        	
			connection = null;
	    	LOGGER.debug("{}...finished", strFilename);
		}
		return -1;
    }

	/**
	 * A read timeout of 0 means wait indefinitely, so only that case is replaced with 15 s; a
	 * timeout the caller already set is kept, and the connect timeout is untouched.
	 */
	private final static void setBaseReadTimeout(URLConnection connection) {
		int iReadTimeout;
		iReadTimeout = connection.getReadTimeout();
		LOGGER.debug( "Connection Read Timeout: {}", iReadTimeout);
		if (iReadTimeout==0) {
    		try {
    			connection.setReadTimeout(15000);
    		} catch (Throwable e) { LOGGER.error("",e); }
    	}
	}
	
	/**
	 * Runs a command elevated and returns its result code, or -1 when no process could be started.
	 * A first element of "RMI" is sent to Os.elevateMethodCall instead.
	 */
	public static int elevateReturningRetCode(String[] command, IElevateCaller caller, boolean returnEarlyOnShutdown, int timeoutInMilliseconds) {
		LOGGER.debug(Strings.aryToStringWithProperQuoting(command, true));
        if (command[0].equalsIgnoreCase("RMI")) {
        	return Os.elevateMethodCall(command, caller, returnEarlyOnShutdown);
        }
		Object o = Os.elevateProcess(command, caller, returnEarlyOnShutdown, timeoutInMilliseconds);
		int pid=0;
		IRemoteProcess rp=null;
		Process p=null;
		// A remote process supplies its own PID, which stays 0 if the call fails; a local Process
		// gets its id from App0.getNextPID. Either way Streams.pumpLogsAndResult drains the output
		// and produces the code.
		if (o == null) return -1;
		if (o instanceof IRemoteProcess) {
			rp = (IRemoteProcess)o;
			try { pid = rp.getPID(); } 
			catch (Throwable e) { LOGGER.error("",e); }
			return Streams.pumpLogsAndResult(pid, command, rp, true, returnEarlyOnShutdown, timeoutInMilliseconds);
		} else {
			pid = App0.getNextPID();
			p = (Process)o;
	        return Streams.pumpLogsAndResult(pid, command, p, true, returnEarlyOnShutdown, timeoutInMilliseconds);
		}
	}	
	
	/**
	 * "RMI" commands are not supported here and return false. Only an IRemoteProcess result is
	 * stored, so any other result leaves block.p as it was, and the return value reports only
	 * whether block.p is non-null afterwards.
	 */
	public static boolean elevateReturningProcess(CmdBlock block, boolean returnEarlyOnShutdown, int timeoutInMilliseconds) {
        if (block.cmd[0].equalsIgnoreCase("RMI")) {
        	return false;
        }
		Object o = Os.elevateProcess(block.cmd, block.ec, returnEarlyOnShutdown, timeoutInMilliseconds);
		if (o instanceof IRemoteProcess) {
			block.p = (IRemoteProcess)o;
		}
		if (block.p == null) return false;
		return true;
	}	
	

	/**
	 * Returns true when the file was replaced or was already current, and false otherwise. Code 0
	 * from downloadFile means the new copy sits in the temp folder, so the target is deleted, the
	 * temp copy is copied over it and then removed; code 2 means the download was skipped as up to
	 * date.
	 */
	public static final boolean downloadSetupFile(File fDownload, boolean canAccessUI, boolean checkIfOnline, boolean crc32Verification, String usingPath){
		File.safeMakeDirs(fDownload.getParentFile());

		String filepath;
		// The default remote path is built from the local file's name alone.
		if (usingPath==null) {
			filepath = "/wp-content/uploads/pub/"+fDownload.getName(); 
		} else {
			filepath = usingPath;
		}
		
        // The local timestamp and size are passed for the skip check, which downloadFile only
        // attempts when both are non-zero.
        int ret = Globals.downloadFile(fDownload.getName(), filepath, fDownload.lastModified(), 
				fDownload.length(), canAccessUI, checkIfOnline, crc32Verification, false);
		if(ret==1){
			LOGGER.error("Failed to download {}...\ntrace: {}", fDownload.getPath(), Strings.shortStackTrace(8));
		} else {
			if(ret==0){
				// Keeps retrying until the delete succeeds or Threading reports shutdown, showing
				// a dialog on each failure when UI access is allowed.
				do {
					if(File.safeDelete(fDownload)){
						File f = new File(getTempPath()+fDownload.getName());
						f.copyFile(fDownload.getPath());
						f.safeDelete();
						return true;
					} else {
						String msg = "ERROR DELETING FILE '"+fDownload.getPath()+"'\nDelete the file manually and click OK to continue \nafter it is deleted.";
						LOGGER.error(msg+"---{}",Strings.shortStackTrace(10));
						if (canAccessUI) {
							SwingUtils.showMessageDialog(null, null, msg, "Error deleting file...", JOptionPane.WARNING_MESSAGE);
				        }
						if (Threading.isShuttingDown()) return false;
					}
				}while (true);
			} else if(ret==2){
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the default remote path derived from the file name.
	 */
	public static final boolean downloadSetupFile(File fDownload, boolean canAccessUI, boolean checkIfOnline, boolean crc32Verification) {
		return downloadSetupFile(fDownload, canAccessUI, checkIfOnline, crc32Verification, null);
	}
	
    /**
     * Downloads into the temp folder and returns 0 when the file was fetched and verified, 1 on
     * failure, 2 when the local copy matches the server's date and size, and -1 when the
     * progress-monitor stream could not be created. It opens one connection (up to 5 counted
     * attempts), applies the skip check, clears the temp file, then copies and verifies the data.
     */
    private final static int downloadFile(String strFilename, String remotePath, long localFileDateTime, long localFileSize, boolean canAccessUI, boolean checkIfOnline, boolean crc32Verification, boolean useLegacyCRC32)
    {
		
    	LOGGER.debug("Downloading {}\ntrace: {}", remotePath, Strings.shortStackTrace(2));
    	
    	URLConnection connection = null;
    	URL url;
    	// Stays 1 until a connection has been opened and any required CRC obtained.
    	int returnCode=1;
    	int i;
    	int retries = 5;
    	long crc32 = 0;
    	long contentLength = 0;
    	try {
	    	i = 0;
	    	while(i++<retries) {
	        	try {
	        		// remotePath is appended directly to the base taken from the
	        		// CROSS.downloadServer property, so it must begin with '/'.
	        		url = new URL(System.getProperty("CROSS.downloadServer", "https://download.vendor.example") + remotePath);
	        		// Legacy mode fetches the CRC before opening the data connection, while header
	        		// mode reads it from the data connection's own response.
	        		if (crc32Verification && useLegacyCRC32) {
	        			crc32 = getCRC32FromWebsite(url);
	        			if (crc32==-1 || Threading.isShuttingDown()) return 1;
	        		}
	        		LOGGER.debug("location: " + url.toExternalForm());
	
					//open a connection to that source
		            connection = url.openConnection();
	                setBaseReadTimeout(connection);

	                //get the size of the file
	                contentLength = connection.getContentLength();
	                if (crc32Verification && !useLegacyCRC32) {
	        			crc32 = getCRC32FromHeaders(connection, url);
	        			if (crc32==-1 || Threading.isShuttingDown()) return 1;
	                }
	                //we're good, time to download...
	                returnCode = 0;
	        		break;
	        	} catch (MalformedURLException e) {
	        		LOGGER.error("",e); returnCode = 1;
	        		return returnCode;
	        	} catch (IOException e) {
	        		LOGGER.error("",e); returnCode = 1; 
	        	} catch (Throwable e) { 
	        		LOGGER.error("",e); returnCode = 1;
	        	}

				if (checkIfOnline) {
	        		// The offline prompt is skipped after the last counted attempt. An attempt
	        		// made while offline waits 5 s here and 5 s more below, 10 s in total.
	        		if (i<retries) {
	        			if (Globals.indicateToUserIfOffline(false)) {
	        				i--; //an attempt made while offline is not counted, so it retries once the user is reconnected
			            	String msg = "Your computer appears to be offline at this time!  \n\nPlease re-connect to the internet and try again.";
			            	
			                LOGGER.debug(msg);
			                if (canAccessUI) SwingUtils.showMessageDialog(null, null, msg); 
							if (Threading.mesleep(5000, false, true)) return 1;
	        			}
	        		}
				}
				
				if (Threading.mesleep(5000, false, true)) return 1;
	    	}
        	
	        // Nonzero only when all counted attempts failed.
	        if (returnCode != 0) return returnCode;
	        
	        if (connection == null) {
	        	LOGGER.warn("NO CONNECTION POSSIBLE!--{}", Strings.shortStackTrace(10));
	        	return 1;
	        }       
	        
	        // The skip applies only when the server's time is not newer than the local file and
	        // the server's length equals the local size. A length of -1 (unknown) never matches,
	        // so that case always downloads.
	        if (localFileDateTime!=0 && localFileSize!=0) {
	        	//compared against the server's Last-Modified, or its Date when Last-Modified is missing
	        	long compare;
	        	if ( (compare = connection.getLastModified()) != 0 ){
	        		if ( compare <= localFileDateTime ){
	        			int len;
	        			if ((len = connection.getContentLength()) != -1 && len == localFileSize){
	        	        	LOGGER.info("Download skipped--correct file already in-place (2).--{}",Strings.shortStackTrace(10));
	        	        	return 2;
	        			}
	        		}
	        	} else if ( (compare = connection.getDate()) != 0 ){
	        		if ( compare <= localFileDateTime ){
	        			int len;
	        			if ((len = connection.getContentLength()) != -1 && len == localFileSize){
	        	        	LOGGER.info("Download skipped--correct file already in-place (2).--{}",Strings.shortStackTrace(10));
	        	        	return 2;
	        			}
	        		}
	        	}
	        }

        	// The data is always written to the temp folder under the remote file's name, never
        	// straight to the target.
        	File fTempDownloadFile = new File(Globals.getTempPath() + strFilename); //TEMP DIRECTORY

        	String msg = "ERROR DELETING FILE '" + fTempDownloadFile.getPath() + "'\nDelete the file manually and click OK to continue \nafter it is deleted.";
            while (true) { 
            	boolean stillThere;
            	try
            	{
            		// Counted as still present only when the delete failed and the file still
            		// exists; an exception here is treated as still present.
            		stillThere = (!fTempDownloadFile.safeDelete()) && fTempDownloadFile.safeExists(true);
            	} catch (Throwable e) {	LOGGER.error(msg, e); stillThere = true; }
            	if (!stillThere) break;

	        	// With UI access each round blocks on a dialog; without it the loop waits 250 ms
	        	// before trying again.
	        	if (Threading.isShuttingDown()) return 1;
	        	if (canAccessUI) {
	        		SwingUtils.showMessageDialog(null, null, msg);
	        	} else {
					if (Threading.mesleep(250, false, true)) return 1;
	        	}
	        }
				
			Throwable eReport = null;
			int exitCount=0;
			boolean computerOffline = false;
				
   			// Only an exception leads to another round, because a completed read leaves the loop
   			// through break with returnCode 0 or 1.
   			while(exitCount < 5){
				BufferedInputStream bufIn = null;
				InputStream is = null;
				FileOutputStream NEWfos = null; //VAR FOR THE FILE NEW FILE TO OUTPUT TO
				BufferedOutputStream NEWbos = null; //NEW VAR FOR THE BUFFERED NEW FILE TO OUTPUT TO
				
	        	// The streams are declared per round so the finally block closes exactly the ones
	        	// opened in that round.
	        	try {
					//open an input stream to the file
	        		if (canAccessUI){
		                is = connection.getInputStream();
		                InputStream source = is;
		                 
		                // A holder whose retObject carries the stream back from the Runnable to
		                // this thread and is cleared right after it is taken.
		                final SwingUtils instance = new SwingUtils();
		                Runnable r = new Runnable(){
		                	public void run() {
		                	try {
		                		instance.retObject = new BufferedInputStream(new ProgressMonitorInputStream(
		                				SwingUtils.ensureValidRootFrame(null), "Downloading "+strFilename, new BufferedInputStream(source)));
		                	} catch (Throwable e) {
		                		LOGGER.warn("", e);
		                	}
		                	}
		                };
		                //the progress monitor stream has to be created on the UI thread
		                if (null == SwingUtils.runNowIfDispatch(r, instance, true)) { return -1; }
		                else { bufIn = (BufferedInputStream)instance.retObject; instance.retObject=null; }
	        		}else{
	        			// Without UI access the connection's stream is only buffered, with no
	        			// progress monitor.
	        			bufIn = new BufferedInputStream(connection.getInputStream());
	        		}
	        		
	                NEWfos = new FileOutputStream(fTempDownloadFile);
					NEWbos = new BufferedOutputStream(NEWfos);
	                
	                // Copies in 4096-byte chunks.
	                byte buf[] = new byte[4096];
					int index=0;
					// Verification needs three equalities: bytes read equal the file's length, the
					// server's length equals the file's length, and the computed CRC equals the
					// expected one. A response with no length (-1) therefore always fails.
					if (crc32Verification) {
			            CRC32 crc = new CRC32();
			            int srcLen=0;
			            while ((index = bufIn.read(buf)) != -1) {
		                    srcLen += index;
		                    crc.update(buf,0,index);
		                    NEWbos.write(buf,0,index);
		                }
						NEWbos.flush();
	                    if (srcLen!=fTempDownloadFile.length()) {
	                    	returnCode = 1;
		                    break;        
	                    } else if(contentLength != fTempDownloadFile.length()){
	                    	returnCode = 1;
	                    	break;
	                    } else if (crc.getValue() != crc32) {
		                    returnCode = 1;
	                    	break;        
	                    } else {      
							returnCode = 0;
	                    	break;
			            }
	                } else {
	                    // Without CRC checking, only the server's length is compared with the
	                    // written file's length.
	                    while( (index=bufIn.read(buf)) > 0){
	                    	NEWbos.write(buf,0, index);
	                    }
						NEWbos.flush();
	                    if(contentLength == fTempDownloadFile.length()){
	                    	returnCode = 0;
	                    	break;
	                    } else {
		                    returnCode = 1;
		                    break;
	                    }
	                }
				
	        	} catch (IOException e) {
	        		eReport = e;
					LOGGER.error("",e);
					returnCode = 1;
				} catch (Throwable e) {
					eReport = e;
					LOGGER.error("",e);
					returnCode = 1;
				} finally {
		        	// The buffered stream is closed before the file stream so its buffer is
		        	// flushed to the file first.
		        	NEWbos = Streams.close(NEWbos);
		        	NEWfos = Streams.close(NEWfos);
					bufIn = Streams.close(bufIn);
					is = Streams.close(is);
	            }
				
				// After a failed round, connectivity is checked and, when the machine is offline,
				// the user is told before the 5 s wait.
				if ( returnCode!=0 ) {
					computerOffline = indicateToUserIfOffline(false);
					
					if (computerOffline) {
						//PROMPT USER TO RE-CONNECT AND TRY TO DOWNLOAD AGAIN...
						String msg2 = "Your computer appears to be offline at this time!  \n\nPlease re-connect to the internet and click OK to try again.";
        				LOGGER.error(msg2);
		        		if (canAccessUI) SwingUtils.showMessageDialog(null, null, msg2);
					}
				}

				if (Threading.mesleep(5000, false, true)) return 1;
				exitCount++;
			}

            // Failure reporting: an IOException gets a download-error message, with a
            // server-unavailable note when the last check found the machine offline; any other
            // exception gets a general message; a size or CRC mismatch returns 1 without any
            // message.
            if(returnCode != 0){
            	//WE FAILED, notify user...
            	if (eReport != null) {
            		if (eReport instanceof IOException) {
            			msg = "ERROR DOWNLOADING FILE!" + (computerOffline ? "  The web server might be unavailable at this time..." : "");
                		LOGGER.error(msg, eReport);
		    			if (canAccessUI) SwingUtils.showMessageDialog(null, null, msg);
		    			return returnCode;
            		}
            		msg = "GENERAL FILE DOWNLOAD ERROR!  Please Try Again Later...";
                	LOGGER.error(msg, eReport);
		    		if (canAccessUI) SwingUtils.showMessageDialog(null, null, msg);
            	}
            	return returnCode;
            }
            
            LOGGER.info("{}...finished", strFilename, Strings.shortStackTrace(3));
            return 0;
    	} finally {
    		connection = null;
    	}
    }

	/**
	 * Returns the cached directory while it exists, otherwise tries TEMP (falling back to TMP and
	 * then the Windows temp folder when TEMP is unset), then TMP, then the Windows temp folder,
	 * then initTempDir.
	 */
	public final static String getTempPath()
	{
		synchronized(strTempPath_sync)
		{
			if (strTempPath != null && File.safeExists(strTempPath, false)) return strTempPath;
			
			if (tryTempPathValue(Os.getSystemEnvVar("TEMP", Os.getSystemEnvVar("TMP", Os.getWinDir() + "\\temp")))) 
				return strTempPath;
			if (tryTempPathValue(Os.getSystemEnvVar("TMP", Os.getWinDir() + "\\temp"))) 
				return strTempPath;
			if (tryTempPathValue(Os.getWinDir() + "\\temp")) 
				return strTempPath;
			if (tryTempPathValue(initTempDir)) 
				return strTempPath;
				
			// When every candidate fails, strTempPath still holds the last value tried, which is
			// then returned.
			LOGGER.error("**** ERROR! **** -- getTempPath() FAILED!--{}", Strings.shortStackTrace(10));
	    	return strTempPath;
		}
	}
	
	/**
	 * Makes the candidate the current strTempPath before testing it, adding a trailing backslash
	 * when missing. The folder passes only if it exists and is readable, writable and executable,
	 * with a permission granted to all users when it is missing, and only if a freshly created
	 * temp file there has the same three permissions; that probe file is deleted either way.
	 */
	private final static boolean tryTempPathValue(String newPath)
	{
		File.safeMakeDirs(newPath);
		if (!newPath.endsWith("\\")) strTempPath = newPath + "\\"; 
		else strTempPath = newPath;
		
		File d = new File(strTempPath);
		
		if ( !d.canRead() && ( !d.setReadable(true, false) ) ) return false;
		if ( !File.safeExists(strTempPath, false) ) return false;
		if ( !d.canWrite() && ( !d.setWritable(true, false) ) ) return false;
		if ( !d.canExecute() && ( !d.setExecutable(true, false) ) ) return false;

        File f;
        try {
            f = new File(File.createTempFile("CROSS", null, d));
        } catch (IOException e1) { LOGGER.error("",e1); return false; }			
		if ( !f.canRead() || !f.canWrite() || !f.canExecute() ) { f.safeDelete(); return false; }
		else {  f.safeDelete(); }
		return true;
	}
	
	/**
	 * Returns false on Wine and Windows 8 or newer without checking. Otherwise it runs "net start"
	 * without elevation (7 s limit) and looks for the service's name in the output; a nonzero exit
	 * code gives false, and any exception gives true.
	 */
	public final static boolean isOldLibraryHelperServiceRunning() {
		if (Os.isWine() || Os.isWindows8_orBetter()) return false;
		LocalProcess rp = null;
		try {
			rp = Os.launchWOElevationProcess(new String []{Os.getComSpec(), "/D","/S","/C","\"net.exe start\""}, 7000, 
					null);
			if (rp == null) return false;
			Process p = rp.getProcess();
			if (p == null) return false;
			FindableStream fs = new FindableStream(p.getInputStream());
			if (fs == null) return false;
			boolean isFound = fs.find("CROSS Library 1.7 Helper Server", true).isFound();
			int ret = Os.resultOf(p);
			if ( ret != 0 ) {
				isFound = false;
				LOGGER.debug("Error checking if old library helper service is running!--{}", Strings.shortStackTrace(10));
			}
			return isFound;
		} catch (Throwable e) {
			LOGGER.error("Error checking if old library helper service is running!", e);
			return true;
		} finally {
			if (rp!=null) {
				try {
					// A null process makes this throw, and that is swallowed; the started process
					// is destroyed on every path.
					rp.getProcess().destroy();
				} catch (Throwable e) {}
			}
			rp=null;
		}
	}
	
	/**
	 * Integer division truncates, so 1,572,864 bytes gives "1 MB" and any nonzero count below
	 * 1,048,576 gives "0 MB".
	 */
	public static String inMB(long bytes) {
		if (bytes==0) return "0 MB";
		else return (bytes/(1024*1024)) + " MB";
	}
	
	public static boolean foundInTaskList(String exeName) // Returns true when a running process matches the name (a '*' wildcard is allowed)
	{
		// listTaskMatches compares against upper-cased process names, so the query is upper-cased
		// to match.
		exeName = exeName.toUpperCase();
		
		String filter = exeName.replaceFirst("\\.", "\\.");
		filter = filter.replaceFirst("\\*", ".*"); //create wildcard match char
		
		Map<Integer, String> map = listTaskMatches(exeName, filter, new HashMap<Integer, String>());
		if(!map.isEmpty())
			return true;
		else
			return false;
	}

	public static Map<Integer, String> getTaskListEntries(String exeName) // Returns the running processes (PID to name) that match the name
	{
		// Same name and pattern handling as foundInTaskList, but returns the PID-to-name map
		// instead of a yes or no.
		exeName = exeName.toUpperCase();
		
		String filter = exeName.replaceFirst("\\.", "\\.");
		filter = filter.replaceFirst("\\*", ".*"); //create wildcard match char
		
		System.out.println("TaskList Filter Input: "+filter);
		Map<Integer, String> map = listTaskMatches(exeName, filter, new HashMap<Integer, String>());
		
		return map;
	}

	public static Map<Integer, String> listTaskMatches(String exeName, String filter, Map<Integer, String> results)
	{ //enumerates processes via win32 calls and falls back to tasklist.exe when that fails
		
		LOGGER.debug("TaskList Filter Input: " + exeName);

		// The caller's map is reused, so any earlier contents are cleared first.
		if (!results.isEmpty()) results.clear();
        // Retrieve an array of process IDs to query.
        try{
        // A null PID list skips straight to the tasklist.exe path, as an exception does; entries
        // added before an exception stay in results.
        List<Integer> pids = Kernel32.enumProcesses();
        if (pids != null) {
            WinNT.HANDLE hProcess = null;
            for (Integer p : pids) {
                try {
                    // A process whose handle cannot be opened is skipped.
                    hProcess = Kernel32.getProcessHandle(p, 0);
                    if (hProcess == null) continue;
                    // Retrieve the process name from the file path.
                    String name = Kernel32.getProcessName(hProcess);

                    if (name != null){
	                    name = name.toUpperCase();
	                    // A name matches when it equals exeName exactly or when String.matches
	                    // finds the whole name matching the pattern, so "JAVA.*" matches
	                    // "JAVAW.EXE" but not "XJAVA.EXE".
	                    if((exeName.compareTo(name) == 0) || (name.matches(filter))){
	                        results.put(p, name);
	                    }
	                }
	                } finally {
	                // Each opened handle is closed in finally, even when reading the name fails.
	                if (hProcess != null) {
	                	Kernel32.INSTANCE.CloseHandle(hProcess);
	                	hProcess=null;
	                }
	                }
				}
            return results;
            } 
        } catch (Exception e){
        	LOGGER.error("Error with win32 Tasklist processing...falling back to tasklist.exe processing", e);
        }
	
		ReadJar.unJarToPath2("", "tasklist.exe", "C:\\CROSSUPD\\tasklist.exe", App0.getMyExePathAndFileName(), ReadJar.Parms.DEFAULT);
		
		// The fallback filters by tasklist's own IMAGENAME test with the unconverted name and asks
		// for CSV output; it waits up to 5000 ms.
		Process p = Os.runtimeExecAndWait(new String[]{"C:\\CROSSUPD\\tasklist.exe", "/FI", Strings.quoteIfNeeded("IMAGENAME eq "+exeName, false), "/FO", "CSV"}, 5000);
		InputStream is = p.getInputStream();
		String matches = Streams.readEntireInputStreamNoNull("tasklist output", is).toUpperCase();
		String[] lines = Strings.pad4split(matches).split("\n"); //specifically allow results to include blank entries
		// Starts at 1 to skip the CSV header row; blank lines are skipped.
		for (int i=1; i<lines.length;i++) {
			//simple CSV parsing
			LOGGER.debug("Result Line: {}", lines[i]);
			if (lines[i] == null || lines[i].trim().length() == 0 ) continue;
			String[] fields = Strings.pad4split(lines[i]).split(","); //specifically allow results to include blank entries
			LOGGER.debug( "{}, {}", fields[0], fields[1] );
			// The first CSV field is the image name and the second the PID, so a line
			// "JAVA.EXE","1234",… adds 1234 mapped to JAVA.EXE.
			results.put(Integer.valueOf(Strings.stripQuotes(fields[1].trim())), Strings.stripQuotes(fields[0].trim()));
		}
		
		return results;
	}
	
	//strips spaces, slashes, punctuation and wildcard characters from a client supplied name
	public static String localizedName(String in, boolean logDetails) {
		// Each listed character is escaped so replaceAll treats it literally; for example "My Doc
		// (v2).pdf" becomes "MyDocv2pdf".
		if (logDetails)
			LOGGER.debug("localizedName() BEFORE: {}",in);
		
		in = in.replaceAll("\\ ", "").replaceAll("\\/", "").replaceAll("\\\\", "").replaceAll("\\,", "")
				.replaceAll("\\.", "").replaceAll("\\(", "").replaceAll("\\)", "").replaceAll("\\:", "").replaceAll("\\*", "").replaceAll("\\?", "");
		
		if (logDetails)
			LOGGER.debug("localizedName() AFTER: {}",in);
		
		return in;
	}
	
	public static long getHashFor(int i, String sIn) {
	    // The number is placed on both sides of the text, so i=7 with "ab" hashes the
	    // platform-default bytes of "7ab7".
	    return GetCRC32( (i + sIn + i).getBytes() );
	}

	/**
	 * Hashes the whole array; the CRC32 value fits in 0 to 4294967295 and is returned as a long.
	 */
	public static long GetCRC32(byte[] blobData) {
			java.util.zip.CRC32 crc = new java.util.zip.CRC32();
			
            crc.update(blobData);
            
	        return crc.getValue();
	}
	/**
	 * Returns the named form field, or null when the multipart has no field with that name.
	 */
	public static FormDataBodyPart getBodyPart(String name, FormDataMultiPart mpartIn) {
		FormDataBodyPart bp = mpartIn.getField(name);
		if ( bp != null ) {
			LOGGER.debug("MATCHED BP NAME: {}", name);
		}
		return bp;
	}
	
	/**
	 * Turns one uploaded part into verified bytes: it Base64-decodes the body, unzips it when
	 * Content-Encoding mentions zip, and requires its CRC32 to equal the Content-crc32 header,
	 * throwing IOException otherwise.
	 */
	public static Object getContent(FormDataBodyPart part, boolean isLocal) throws IOException {
		if (part == null)
		{
			LOGGER.error("NULL BP!");
			// A null part returns a 400 Response rather than bytes, so getContentAsBytes fails its
			// cast in that case.
			return Response.status(Response.Status.BAD_REQUEST).entity("NO PART PROVIDED ERROR!").build();
		}
		MultivaluedMap<String, String> hdrs = part.getHeaders();
		hdrs.entrySet().stream().forEach(e->{ 
			String key = e.getKey();
			List<String> value = e.getValue();
			LOGGER.trace("PART '{}' HEADER->{}: {}", part.getName(), key, value);
		});
		FormDataContentDisposition cd = part.getFormDataContentDisposition();
		String filename = cd.getName();
		LOGGER.debug("PART '{}' CD.getName(): {}", part.getName(), filename);
		LOGGER.debug("PART '{}' CD.getSize(): {}", part.getName(), cd.getSize());
		LOGGER.debug("PART '{}' CD.getType(): {}", part.getName(), cd.getType());
		String enc = getPartHeader(hdrs, "Content-Encoding");
		// A missing Content-Length becomes 0 through asInt and is passed on only as the size for
		// the stream read.
		int size = headerAsInt(hdrs, "Content-Length");
		LOGGER.info("Before decoding: {} bytes", size);
		ByteBuffer decBB;
		try {
			ByteBuffer bb;
			// For a local call the entity must already be a byte array; otherwise the part's
			// stream is read in full.
			if (isLocal) {
				bb = ByteBuffer.wrap((byte[]) part.getEntity());
			} else {
				InputStream is = part.getValueAs(InputStream.class);
				bb = ByteBuffer.wrap(Streams.readEntireInputStreamAsBytes(filename, is, size, false));
			}
			bb.rewind();
			LOGGER.debug("bb.length {} bytes", bb.array().length);
			// A body that is not valid Base64 makes the decoder throw IllegalArgumentException,
			// which is rethrown as IOException below.
			decBB = Base64.getDecoder().decode(bb); 
			bb = null;
		} catch ( IllegalArgumentException e ) { //thrown by the BASE64 decoder
			throw new IOException("Error decoding--BASE64 block expected!", e);
		}
		System.gc();
		System.gc();
		LOGGER.debug("Before CRC parsing");
		String s = getPartHeader(hdrs, "Content-crc32");
		// getFirst takes the first value, so only a missing header reaches this branch.
		if (s==null) {
			throw new IOException("No Content-crc32 header found or duplicates specified for Part: "+filename);
		}
		// A non-numeric CRC header escapes as NumberFormatException, not IOException.
		long crc32 = Long.parseLong(s);
		LOGGER.debug("getContent(): Before CRC check");
		byte[] data;
		long actualCrc;
		// The test is case-insensitive, so encodings such as "gzip" or "ZIP" are both sent through
		// Zip.unzipByteArrayAsByteArray.
		if (enc != null && enc.toLowerCase().contains("zip")) {
			LOGGER.debug("getContent(): Before UNZIP");
			data=Zip.unzipByteArrayAsByteArray(decBB.array());
			if (data == null) throw new IOException("Unzip error on Part: "+filename);
		} else {
			LOGGER.debug("getContent(): CLEAR DATA FOUND");
			data = decBB.array();
		}
		// The CRC is computed over the final bytes, after any unzipping, not over the transmitted
		// form.
		if (crc32 != (actualCrc=GetCRC32(data))) {
			LOGGER.debug("getContent(): FAILED hash check! {} vs. expected {}", actualCrc, crc32);
			throw new IOException("CRC error on Part: "+filename);
		}
		return data;
	}

	/**
	 * Reads the part's stream instead of using its entity directly.
	 */
	public static Object getContent(FormDataBodyPart p) throws IOException {
		return getContent(p, false);
	}
	
	public static byte[] getContentAsBytes(FormDataBodyPart p) throws IOException {
		return getContentAsBytes(p, false);
	}
	
	/**
	 * Casts getContent's result, so a null part (which yields a Response) throws
	 * ClassCastException here.
	 */
	public static byte[] getContentAsBytes(FormDataBodyPart p, boolean isLocal) throws IOException {
		return (byte[]) getContent(p, isLocal);
	}

	/**
	 * Null gives 0 with a warning and blank text gives 0; otherwise " 42 " gives 42, while "4x"
	 * throws NumberFormatException.
	 */
	public static int asInt(String text, String key) {
		int r = 0;
		
		if (text==null) {
			LOGGER.warn("Parsed value IS NULL--'{}' result: 0", key);
			return r;
		}
		text = text.trim();
		if (text.length() > 0) r = Integer.valueOf(text);
		
		LOGGER.trace("asInt() returned {} for input of '{}' Key: {}", r, text, key);
		return r;
	}
	
	/**
	 * Same rules as asInt, with values in the long range.
	 */
	public static long asLong(String text, String key) {
		long r = 0;
		
		if (text==null) {
			LOGGER.warn("Parsed value IS NULL--'{}' result: 0", key);
			return r;
		}
		text = text.trim();
		if (text.length() > 0) r = Long.valueOf(text);
		
		LOGGER.trace("asLong() returned {} for input of '{}' Key: {}", r, text, key);
		return r;
	}
	
	/**
	 * The key is trimmed and lower-cased before lookup, so the map must hold lower-case keys: "
	 * Content-Length" looks up "content-length". A non-String value throws ClassCastException.
	 */
	public static String getHeader(Map<String, Object> headers, String key) {
		return (String) headers.get(key.trim().toLowerCase().intern());
	}

	/**
	 * Uses the key as given, returns only the first value, and logs the lookup at info level.
	 */
	public static String getPartHeader(MultivaluedMap<String, String> headers, String key) {
		String v = headers.getFirst(key.intern());
		LOGGER.info("getPartHeader({}): {}",key,v);
		return v;
	}
	/**
	 * Returns the first value cast to String, so a non-String header object throws
	 * ClassCastException.
	 */
	public static String getResponseHeader(MultivaluedMap<String, Object> headers, String key) {
		return (String) headers.getFirst(key.intern());
	}
	/**
	 * A header that is absent gives 0, through asInt.
	 */
	public static int headerAsInt(Map<String, Object> headers, String key) {
		String v = getHeader(headers, key);
		return asInt(v, key);
	}
	
	public static long headerAsLong(Map<String, Object> headers, String key) {
		String v = getHeader(headers, key);
		return asLong(v, key);
	}

	/**
	 * Same as the Map form, but for part headers via getPartHeader.
	 */
	public static int headerAsInt(MultivaluedMap<String, String> headers, String key) {
		String v = getPartHeader(headers, key);
		return asInt(v, key);
	}
	
	public static long headerAsLong(MultivaluedMap<String, String> headers, String key) {
		String v = getPartHeader(headers, key);
		return asLong(v, key);
	}

	/**
	 * Same conversion for response headers via getResponseHeader.
	 */
	public static int responseHeaderAsInt(MultivaluedMap<String, Object> headers, String key) {
		String v = getResponseHeader(headers, key);
		return asInt(v, key);
	}
	
	public static long responseHeaderAsLong(MultivaluedMap<String, Object> headers, String key) {
		String v = getResponseHeader(headers, key);
		return asLong(v, key);
	}

	/**
	 * Delegates with nocheck false, so a missing header is logged as an error.
	 */
	public static String getDecodedHeader(HttpServletRequest req, String f) { return getDecodedHeader(req, f, false); }
	/**
	 * URL-decodes the header as UTF-8, so "a%20b+c" becomes "a b c". A missing header yields ""
	 * either way: directly when nocheck is set, otherwise after the decoder's NullPointerException
	 * is logged. A malformed escape such as "%zz" throws IllegalArgumentException, which is not
	 * caught here.
	 */
	public static String getDecodedHeader(HttpServletRequest req, String f, boolean nocheck) {
		String s = req.getHeader(f);
		if(s==null && nocheck)return "";
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (NullPointerException e) {
			LOGGER.error("Header not provided: {}",f); 
		} catch (UnsupportedEncodingException e) {
			LOGGER.error("Error decoding header: {}", f);
		}
		return "";
	}
}
