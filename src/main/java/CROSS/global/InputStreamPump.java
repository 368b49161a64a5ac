package CROSS.global;

import CROSS.log.LogInit;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.apache.logging.log4j.Logger;

/**
 *  Pumps data from an InputStream into the configured output file.
 *  Usage:  static void addLogPump(Process p, File out)
 */
class InputStreamPump implements Runnable {
    static final Logger LOGGER = LogInit.getLogger();
    private static final int iLFchar = '\n', iCRchar = '\r';

    StringBuilder sbuf;

    BufferedReader br;

    PrintWriter out;

    /**
     * run method of the pump.
     */
    public void run() {
        try {
            int i;
            sbuf = new StringBuilder();
            // Reading ends only at end of stream, which for a process means it closed its output.
            while ((i = br.read()) != -1) {
                if (Threading.isShuttingDown()) {
                    LOGGER.debug("Shutting down InputStreamPump: {}--{}", sbuf.toString(), Strings.shortStackTrace(10));
                    out.println("Terminating InputStreamPump--remaining output listed below: ");
                    break;
                }
                if (i == 0x08) continue; //skip backspace characters
                // CR and LF each end a line, so a CR LF pair writes the text followed by an empty
                // line.
                if (i == iLFchar || i == iCRchar) {
                    out.println(sbuf.toString());
                    sbuf.delete(0, sbuf.length());
                } else sbuf.append((char) i);
            }
            // This writes any trailing text that had no line end. After a shutdown it writes the
            // partial line collected so far, below the termination notice.
            out.println(sbuf.toString());
        } catch (Throwable e) {
            // ignored
        } finally {
            // out is never null here, because setOutputFile always assigns a writer. The pump owns
            // and closes it.
            out.close();
        }
    } //end method run

    /**
     * @param is Set the InputStream from which the pump pulls.
     */
    public void setInputStream(InputStream is) {
        // Bytes are decoded with the platform default charset.
        br = new BufferedReader(new InputStreamReader(is));
    }

    /**
     * @param p Set the InputStream from the Input stream of Process p.
     */
    public void setInputStreamToOutputOfProcess(Process p) {

        InputStream is = new BufferedInputStream(p.getInputStream());
        br = new BufferedReader(new InputStreamReader(is));
    }

    /**
     * @param out Set the File  to which the pump is writing.
     */
    public void setOutputFile(File out) {
        try {
            this.out = new PrintWriter(new FileOutputStream(out));
        } catch (Throwable e) {
            LOGGER.error("Cannot write " + out + ": the output is pumped but not kept", e);
            // A writer that discards everything keeps run() working, so the process output is
            // still drained.
            this.out = new PrintWriter(new OutputStream() { public void write(int b) { } });
        }
    }

    /**
     * Submit a background task that pumps data from the output of the Process
     * to the given output file.
     *
     * @param p The Process whose output is pumped.
     * @param out The output file.
     */
    public static final void addLogPump(Process p, File out) {
        InputStreamPump pump = new InputStreamPump();
        pump.setOutputFile(out);
        pump.setInputStreamToOutputOfProcess(p);
        // The output and input must both be set before submitting, because run() uses both.
        Threading.submitTask(pump);
    } //end method AddLogpump
}
