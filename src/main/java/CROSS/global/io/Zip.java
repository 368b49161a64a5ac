/*
 * Decompresses an in-memory GZIP byte array into a byte array.
 */
package CROSS.global.io;

import CROSS.global.Streams;
import CROSS.log.LogInit;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.apache.logging.log4j.Logger;

public final class Zip {

	static final Logger LOGGER = LogInit.getLogger();

	/** The GZIP-decompressed bytes, null on error. */
	public static byte[] unzipByteArrayAsByteArray(byte[] data) {
		try {
			// A bad GZIP header makes the GZIPInputStream constructor throw IOException, which is
			// logged and returned as null.
			return Streams.readEntireInputStreamAsBytes("unzip", new GZIPInputStream(new ByteArrayInputStream(data)), data.length * 4, true);
		} catch (IOException e) {
			LOGGER.error("", e);
			return null;
		}
	}
}
