package CROSS;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;

/** Helpers of the tests: the log's messages, finding and clicking what a dialog shows, a child JVM. */
public final class TestSupport {

	/** Collects the messages logged from now on. */
	public static final class LogCapture extends AbstractAppender implements AutoCloseable {
		private final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

		public LogCapture() {
			// No filter or layout. The appender must be started before Log4j hands it events, and
			// the cast below needs log4j-core as the logging implementation.
			super("capture", null, null, true, Property.EMPTY_ARRAY);
			start();
			((Logger) LogManager.getRootLogger()).addAppender(this);
		}

		@Override
		public void append(LogEvent e) {
			// A throwable is added as its toString: class name and message.
			messages.add(e.getMessage().getFormattedMessage() + (e.getThrown() == null ? "" : " " + e.getThrown()));
		}

		public String text() {
			// A synchronized list must be locked by hand while String.join walks it.
			synchronized (messages) {
				return String.join("\n", messages);
			}
		}

		/**
		 * Only detaches; messages already taken stay readable.
		 */
		@Override
		public void close() {
			((Logger) LogManager.getRootLogger()).removeAppender(this);
		}
	}

	/** Waits up to 10 s for a showing component of that type that matches. */
	public static <T extends Component> T find(Class<T> type, Predicate<T> p) throws InterruptedException {
		// 200 tries 50 ms apart make up the 10 s.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				T c = find(w, type, p);
				if (c != null) return c;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	private static <T extends Component> T find(Component c, Class<T> type, Predicate<T> p) {
		// Depth first, and the first match wins. The predicate sees only showing components of the
		// type.
		if (c.isShowing() && type.isInstance(c) && p.test(type.cast(c))) return type.cast(c);
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, p);
				if (found != null) return found;
			}
		}
		return null;
	}

	public static void click(String buttonText) throws InterruptedException {
		AbstractButton b = find(AbstractButton.class, x -> buttonText.equals(x.getText()));
		// Clicks on the event thread; click returns before the click has run.
		EventQueue.invokeLater(b::doClick);
	}

	/** Runs mainClass in a new JVM on this class path (prefix: a command that runs java, or none), its output in child.log; its exit code. */
	public static int runChild(Class<?> mainClass, String arg, String... prefix) throws Exception {
		List<String> cmd = new ArrayList<String>();
		Collections.addAll(cmd, prefix);
		Collections.addAll(cmd, System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), mainClass.getName(), arg);
		// child.log sits in the working directory and is appended to, so runs add up.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File("child.log"))).start();
		// After 60 s the child is killed, and the exit code of the killed process is returned.
		return p.waitFor(60, TimeUnit.SECONDS) ? p.exitValue() : p.destroyForcibly().waitFor();
	}
}
