/*
 * Extends java.io.File with wrappers that log and return false instead of throwing
 * SecurityException or IOException, and adds a free-name finder and a checksum of the file's
 * bytes.
 */
package CROSS.os.filesystem;

import CROSS.global.Globals;
import CROSS.log.LogInit;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.apache.logging.log4j.Logger;

public class File extends java.io.File {

	static final Logger LOGGER = LogInit.getLogger();

	public File(String pathname) {
		super(pathname);
	}

	public File(java.io.File f) {
		super(f.getPath());
	}

	/** exists(), false on a SecurityException. */
	public boolean safeExists(boolean log) {
		try {
			return exists();
		} catch (SecurityException e) {
			if (log) LOGGER.error("", e);
			return false;
		}
	}

	public static boolean safeExists(String path, boolean log) {
		return new File(path).safeExists(log);
	}

	public static boolean safeMakeDirs(String path) {
		return safeMakeDirs(new java.io.File(path));
	}

	public static boolean safeMakeDirs(java.io.File dir) {
		try {
			// mkdirs() returns false for a folder that already exists, so isDirectory() counts
			// that case as success.
			return dir.mkdirs() || dir.isDirectory();
		} catch (SecurityException e) {
			LOGGER.error("", e);
			return false;
		}
	}

	/** True when the file is gone afterwards, also when it never was. */
	public boolean safeDelete() {
		try {
			// delete() returns false for an absent file; !exists() turns that into success.
			return delete() || !exists();
		} catch (SecurityException e) {
			LOGGER.error("", e);
			return false;
		}
	}

	public static boolean safeDelete(java.io.File f) {
		return new File(f).safeDelete();
	}

	public boolean copyFile(String destPath) {
		try {
			// An existing destination file is overwritten.
			Files.copy(toPath(), Paths.get(destPath), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			LOGGER.error("", e);
			return false;
		}
	}

	/** A file in dir named root+n+"."+ext that does not exist yet. */
	public static File getUniqueWorkFile(File dir, String root, String ext) {
		// Tries root1.ext, root2.ext and so on: with work1.tmp present, root "work" and ext "tmp"
		// give work2.tmp. A check that fails with SecurityException counts as free.
		for (int n = 1; ; n++) {
			File f = new File(new java.io.File(dir, root + n + "." + ext));
			if (!f.safeExists(true)) return f;
		}
	}

	public long GetCRC32ofFileData() throws IOException {
		// Reads the whole file into memory before handing the bytes to Globals.GetCRC32.
		return Globals.GetCRC32(Files.readAllBytes(toPath()));
	}
}
