/*
 * Tests how Globals and Os launch external commands and RMI-style calls on Linux. It checks exit
 * codes, timeouts, log files named by process ID, handing a live process to the caller, and
 * reading output larger than a pipe buffer. The Windows-only helpers are checked only for the
 * answers they give on Linux.
 */
package CROSS.global;

import static org.junit.Assert.*;

import CROSS.global.Globals.CmdBlock;
import CROSS.global.app.App0;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ProcessTest {

	/** Called by name through an RMI command. */
	public static int twice(String n) {
		return 2 * Integer.parseInt(n);
	}

	@Test
	public void elevateReturningRetCode() throws Exception {
		// The command's log is expected under the temp path, named by the PID one past what
		// getNextPID returns before the launch.
		int pid = App0.getNextPID() + 1;
		assertEquals(3, Globals.elevateReturningRetCode(new String[] { "sh", "-c", "echo a; echo b; exit 3" }, null, false, 10000));
		File log = new File(Globals.getTempPath() + pid + ".log");
		String text = "";
		// Polls up to 100 times at 50 ms, about five seconds, because the log may still be filling
		// after the exit code comes back.
		for (int i = 0; i < 100 && !text.contains("b"); i++, Thread.sleep(50)) {
			if (log.exists()) text = new String(Files.readAllBytes(log.toPath()));
		}
		assertTrue(text, text.startsWith("a\nb\n"));

		assertEquals(-1, Globals.elevateReturningRetCode(new String[] { "/no/such/program" }, null, false, 10000));
		// A 200 ms limit on a 10-second sleep forces a timeout, which also reports -1.
		assertEquals(-1, Globals.elevateReturningRetCode(new String[] { "sleep", "10" }, null, false, 200));
		// RMI runs a static method found by class and method name, with the remaining strings as
		// arguments: twice("21") gives 42, and an unknown method such as thrice gives -1.
		assertEquals(42, Globals.elevateReturningRetCode(new String[] { "RMI", ProcessTest.class.getName(), "twice", "21" }, null, false, 0));
		assertEquals(-1, Globals.elevateReturningRetCode(new String[] { "RMI", ProcessTest.class.getName(), "thrice", "21" }, null, false, 0));
	}

	@Test
	public void elevateReturningProcess() throws Exception {
		CmdBlock block = new CmdBlock(new String[] { "sleep", "30" }, null, CmdBlock.Mode.CALLER_WILL_PUMP_OUTPUT);
		assertTrue(Globals.elevateReturningProcess(block, false, 1000));
		Process p = ((LocalProcess) block.getProcess()).getProcess();
		assertTrue(p.isAlive());
		block.releaseProcess();
		assertNull(block.getProcess());
		// Waiting 5 seconds on a 30-second sleep shows that releaseProcess ends the child rather
		// than only dropping it.
		assertTrue(p.waitFor(5, TimeUnit.SECONDS));

		assertFalse(Globals.elevateReturningProcess(new CmdBlock(new String[] { "RMI", "x", "y" }, null, CmdBlock.Mode.SYSTEM_AUTO_PUMPS_OUPUT), false, 1000));
	}

	@Test
	public void outputBeyondThePipeBufferIsReadWhileWaiting() throws Exception {
		String[] seq = { "sh", "-c", "seq 100000" };
		// seq 100000 writes 588,895 bytes, far past a pipe buffer, so the child can only finish
		// within 5 seconds if output is drained while waiting, yet all of it must still be
		// readable afterwards.
		Process p = Os.runtimeExecAndWait(seq, 5000);
		assertFalse(p.isAlive());
		assertTrue(Streams.readEntireInputStreamNoNull("seq", p.getInputStream()).endsWith("\n99999\n100000\n"));
		p = Os.launchWOElevationProcess(seq, 5000, null).getProcess();
		assertFalse(p.isAlive());
		assertTrue(Streams.readEntireInputStreamNoNull("seq", p.getInputStream()).startsWith("1\n2\n"));

		// a log file that cannot be made still has the output pumped away
		new File(Globals.getTempPath() + "-7.log").mkdirs();
		// With a directory in place of -7.log, the pump still has to read the output and return
		// exit code 0.
		assertEquals(0, Streams.pumpLogsAndResult(-7, seq, new ProcessBuilder(seq).start(), false, false, 5000));
	}

	@Test
	public void windowsOnlyPartsAnswerOnLinux() {
		// Off Windows these give fixed answers: "ERROR" for the SID lookup and false for the
		// service check.
		assertEquals("ERROR", Globals.getSIDforUser("\"root\"", null));
		assertFalse(Globals.isOldLibraryHelperServiceRunning());
	}
}
