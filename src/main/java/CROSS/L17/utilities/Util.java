package CROSS.L17.utilities;

import CROSS.global.Streams;
import CROSS.global.Strings;
import CROSS.local.interf.IL17TrayIcon;
import CROSS.log.LogInit;
import CROSS.os.filesystem.File;
import CROSS.os.jar.ReadJar;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.logging.log4j.Logger;

/**
 * Utility functions commonly used by multiple L17-based projects.
 *
 */
public class Util {

    static final Logger LOGGER = LogInit.getLogger();

    /**
     * Get a Least Significant Byte first int of 4 bytes.
     * This method and the putLSBINT() method work together.
     *
     * @param dis Input stream.
     * @return The int, or 0 on a read error.
     */
    static public int getLSBINT(DataInputStream dis) {
        // Bytes are read lowest first, so the stream bytes 78 56 34 12 give 0x12345678. Any bytes
        // read before a failure stay consumed.
        long l;
        try {
            l = dis.readUnsignedByte();
            l += dis.readUnsignedByte() * 256L;
            l += dis.readUnsignedByte() * 256L * 256;
            l += dis.readUnsignedByte() * 256L * 256 * 256;

            // Narrowing keeps the low 32 bits, so the bytes FF FF FF FF come back as -1. This
            // matches what putLSBINT writes for -1.
            return (int) l;
        } catch (EOFException e) {
            LOGGER.error("", e);
        } catch (IOException e) {
            LOGGER.error("", e);
        }
        // A read error also returns 0, so callers cannot tell it apart from a stored zero.
        return 0;
    } //end method getLSBINT

    /**
     * Put a Least Significant Byte first int of 4 bytes.
     * This method and the getLSBINT() method work together.
     *
     * @param dos The data output stream to write the int to.
     * @param outData The int to output.
     */
    static public void putLSBINT(DataOutputStream dos, int outData) {
        // The value is written lowest byte first, so 0x12345678 goes out as 78 56 34 12.
        long l = outData & 0xFFFFFFFF;
        try {
            int i = (int) (l & 0x000000FF);
            dos.writeByte(i);
            i = (int) ((l & 0x0000FF00) / 256);
            dos.writeByte(i);
            i = (int) ((l & 0x00FF0000) / (256 * 256));
            dos.writeByte(i);
            // writeByte keeps only the low 8 bits of its argument. The sign bits that a negative
            // value carries into the high part of l therefore never reach the stream.
            i = (int) ((l & 0xFF000000) / (256 * 256 * 256));
            dos.writeByte(i);
        } catch (IOException e) {
            LOGGER.error("", e);
        }
    } //end method putLSBINT

    /**
     * Get a Least Significant Byte first int of 2 bytes.
     * This method and the putLSBshort() method work together.
     *
     * @param dis Input stream.
     * @return The int, or 0 on a read error.
     */
    static public int getLSBshort(DataInputStream dis) {
        // The result is always in the range 0..65535. For example, the bytes 34 12 give 0x1234,
        // which is 4660.
        int data = 0;
        try {
            data = dis.readUnsignedByte();
            data += dis.readUnsignedByte() * 256;
            return data;
        } catch (EOFException e) {
            LOGGER.error("", e);
        } catch (IOException e) {
            LOGGER.error("", e);
        }
        return 0;
    } //end method getLSBshort

    /**
     * Put a Least Significant Byte first int of 2 bytes.
     * This method and the getLSBshort() method work together.
     *
     * @param dos The data output stream to write the value to.
     * @param outData The int to output.
     */
    static public void putLSBshort(DataOutputStream dos, int outData) {
        try {
            dos.writeByte(outData & 0xff);
            // Only the low 16 bits are written. Values above 65535, or negative values, do not
            // survive a round trip through getLSBshort.
            dos.writeByte((outData & 0xff00) / 256);
        } catch (IOException e) {
            LOGGER.error("", e);
        }
    } //end method putLSBshort

    /**
     * Utility routine to unpack empty CROSS/RE database from Jar file.
     * @param dir The temp directory
     * @param rootFilename The prefix to use for the new work file.
     * @param extension The extension to use for the new work file.
     * @param enUsLocale  Whether to use the EnUs specific version if it
     *     exists, otherwise the default work file is used.
     * @param newRE Whether to use the ver 4 work file (otherwise ver 3).
     * @param op The operation being executed.
     * @param recovery The Recovery actions needed
     * @return The returned File reference to the new database file, or null on failure.
     * @throws IOException If an error occurs.
     */
    static public File unpackEmptyDB(
            File dir,
            String rootFilename,
            String extension,
            boolean enUsLocale,
            boolean newRE,
            IL17TrayIcon.operations op,
            RecoveryActions recovery) throws IOException {
        //Retrieve an available new, empty filename for the Work DB to use.
        File dbFile = File.getUniqueWorkFile(dir, rootFilename, extension);
        InputStream is;
        // The default recovery always declines, so without a caller-supplied one a CRC32 mismatch
        // makes this method return null.
        if (null == recovery) recovery = new RecoveryActions() {
            @Override
            public boolean recovery(IL17TrayIcon.operations op) {
                return false;
            }
        };
        if (newRE) {
            //ver 4
            if (enUsLocale) {
                // If the work file cannot be extracted, null is returned before any CRC32 resource
                // is opened.
                if (!ReadJar.unJarToPath2("", "CROSSRE4.WRK", dbFile.getPath())) return null;
                //get the jar file resource for the CRC32 for the ENUS version for ver4.
                is = ReadJar.getResourceAsStream("CROSSRE4crc32.WRK");
            } else {
                //use default ver4 work file
                if (!ReadJar.unJarToPath2("", "CROSSRB4.WRK", dbFile.getPath())) return null;
                //get the default jar file resource for the CRC32 for ver4.
                is = ReadJar.getResourceAsStream("CROSSRB4crc32.WRK");
            }
        } else { //ver 3 DB.
            // When the EnUs file is missing, the default file is extracted instead. The CRC32
            // resource must then be the default one, to match the bytes actually written.
            if (enUsLocale) {
                //Attempt EnUs specific version if is exists.
                if (!ReadJar.unJarToPath2("", "CROSSRB_EnUs.WRK", dbFile.getPath())) {
                    //fallback on to use default verN work file
                    if (!ReadJar.unJarToPath2("", "CROSSRB.WRK", dbFile.getPath())) return null;
                    //get the default jar file resource for the CRC32 for verN.
                    is = ReadJar.getResourceAsStream("CROSSRBcrc32.WRK");
                } else
                    //get the jar file resource for the CRC32 for the ENUS version for verN.
                    is = ReadJar.getResourceAsStream("CROSSRB_EnUscrc32.WRK");
            } else {
                //use default verN work file
                if (!ReadJar.unJarToPath2("", "CROSSRB.WRK", dbFile.getPath())) return null;
                //get the default jar file resource for the CRC32 for verN.
                is = ReadJar.getResourceAsStream("CROSSRBcrc32.WRK");
            }//end if ENUS
        }//end if NEWRE
        //no published CRC32 available: skip the check
        if (null == is) return dbFile;
        String pubCRC32 = Streams.readEntireInputStreamNoNull("CRC32 file definition: ", is);
        // A CRC32 resource with no content is compared as 0.
        if (null == pubCRC32) pubCRC32 = "0";
        // The resource must hold a decimal number, surrounding whitespace allowed. Other text
        // makes parseLong throw NumberFormatException.
        long publishedCRC32 = Long.parseLong(pubCRC32.trim());
        //Compute the new work file's CRC32.
        long crc32 = dbFile.GetCRC32ofFileData();
        if (crc32 != publishedCRC32) {
            LOGGER.error("ERROR extracting the CROSSRB.WRK (work database)--crc32 mismatch!--{}", Strings.shortStackTrace(10));
            // A recovery that returns true lets the extracted file be returned despite the
            // mismatch.
            if (!recovery.recovery(op)) return null;
        }
        //ensure that any files are closed
        Runtime.getRuntime().gc();
        Runtime.getRuntime().runFinalization();
        System.gc();
        System.runFinalization();
        //return work file system pathname
        return dbFile;

    } //end method UnpackEmptyDB

    /**
     * Determine if this Client is configured for EnUs locale.
     * @return boolean.
     */
    static public final boolean isClientConfiguredForEnUsLocale() {
        // EnUs is the default. Only the presence of the i18n.txt marker file turns it off.
        return !new File("C:\\CROSS_JV\\i18n.txt").safeExists(false);
    } //end method isClientConfiguredForEnUsLocale

    private static final char[] digits = "0123456789".toCharArray();

    /**
     * Returns true if the given string contains only characters 0-9.
     * @param sDocLen String to examine
     * @return True if the string consists entirely of digits 0-9
     */
    public static boolean numericOnly(String sDocLen) {

        // An empty string returns true, because the loop never runs. A null argument throws
        // NullPointerException. Only the ASCII digits 0-9 count, unlike Character.isDigit.
        outer:
        for (char c : sDocLen.toCharArray()) {
            for (char v : digits) {
                if (c == v) continue outer;
            }
            return false;
        }
        return true;
    }

}
