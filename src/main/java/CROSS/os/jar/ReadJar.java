package CROSS.os.jar;

import CROSS.global.Streams;
import CROSS.global.classloaders.ClassLoaderResolver;
import CROSS.log.LogInit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.logging.log4j.Logger;

public final class ReadJar {

	static final Logger LOGGER = LogInit.getLogger();

	public enum Parms { DEFAULT }

	/** The class path resource, null when absent. */
	public static InputStream getResourceAsStream(String name) {
		return ClassLoaderResolver.getClassLoader().getResourceAsStream(name);
	}

	/** Copies the class path resource jarFolder+name to targetPath (into it, under name, when it is a folder). */
	public static boolean unJarToPath2(String jarFolder, String name, String targetPath) {
		return copyTo(getResourceAsStream(jarFolder + name), name, targetPath);
	}

	/** The same from the jar file (or classes folder) at jarPath. */
	public static boolean unJarToPath2(String jarFolder, String name, String targetPath, String jarPath, Parms parms) {
		try {
			File jar = new File(jarPath);
			if (jar.isDirectory()) {
				File f = new File(jar, jarFolder + name);
				return copyTo(f.isFile() ? new FileInputStream(f) : null, name, targetPath);
			}
			try (ZipFile zip = new ZipFile(jar)) {
				ZipEntry e = zip.getEntry(jarFolder + name);
				return copyTo(e == null ? null : zip.getInputStream(e), name, targetPath);
			}
		} catch (IOException e) {
			LOGGER.error("", e);
			return false;
		}
	}

	/** Writes is to the target, leaving an existing target file as it is; false when is is null. */
	private static boolean copyTo(InputStream is, String name, String targetPath) {
		if (is == null) {
			LOGGER.debug("No resource {} to extract", name);
			return false;
		}
		try {
			File target = new File(targetPath);
			if (target.isDirectory()) target = new File(target, name);
			if (!target.exists()) Files.copy(is, target.toPath());
			return true;
		} catch (IOException e) {
			LOGGER.error("", e);
			return false;
		} finally {
			Streams.close(is);
		}
	}
}
