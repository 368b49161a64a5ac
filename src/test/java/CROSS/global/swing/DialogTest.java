/*
 * Drives Swing dialogs and tray messages. Each dialog opens on a background thread because it
 * blocks until closed, while the test thread finds its text field, types and clicks a labelled
 * button through TestSupport. Cases that end the JVM or need a separate network namespace run main
 * in a child JVM and check its exit code.
 */
package CROSS.global.swing;

import static org.junit.Assert.*;

import CROSS.TestSupport;
import CROSS.global.Globals;
import CROSS.global.Os;

import java.awt.EventQueue;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.Window;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.Assume;
import org.junit.Test;

public class DialogTest {

	/** The child JVM of the tests below. */
	public static void main(String[] args) throws Exception {
		// The parent expects exit code 10, so pressing Cancel must end the JVM inside
		// showInputDialog; reaching exit(0) would fail the test.
		if (args[0].equals("cancel")) {
			new Thread(() -> {
				try {
					TestSupport.click("Cancel");
				} catch (InterruptedException e) {
				}
			}).start();
			new InputDialog().showInputDialog("Library card?", "Card", "OK", "Cancel", "");
			System.exit(0);
		}
		// Run without network, this must report offline and show a balloon; the exit code carries
		// the result.
		boolean offline = Globals.indicateToUserIfOffline(true);
		balloon();
		System.exit(offline ? 0 : 1);
	}

	private static void balloon() throws InterruptedException {
		// Waits for a window whose class is a nested class named Balloon.
		TestSupport.find(Window.class, w -> w.getClass().getName().endsWith("$Balloon"));
	}

	private static void type(String text) throws InterruptedException {
		JTextField f = TestSupport.find(JTextField.class, x -> true);
		// The text is set on the event thread, where Swing components must be changed.
		EventQueue.invokeLater(() -> f.setText(text));
	}

	@Test
	public void inputDialog() throws Exception {
		InputDialog dlg = new InputDialog();
		CompletableFuture<Void> shown = CompletableFuture.runAsync(() -> dlg.showInputDialog("Library card?", "Card", "OK", "Cancel", ""));
		type("  1234  ");
		TestSupport.click("OK");
		shown.get(10, TimeUnit.SECONDS);
		// The typed "  1234  " must come back trimmed.
		assertEquals("1234", dlg.getValue());

		assertEquals(10, TestSupport.runChild(DialogTest.class, "cancel"));
	}

	private static void prompt(int optionType, String button, boolean expected) throws Exception {
		CompletableFuture<Boolean> answer = CompletableFuture.supplyAsync(
				() -> Globals.promptUserOKCancel(null, "Renew?", "Renew", JOptionPane.QUESTION_MESSAGE, optionType, 0));
		TestSupport.click(button);
		assertEquals(expected, answer.get(10, TimeUnit.SECONDS));
	}

	@Test
	public void promptUserOKCancel() throws Exception {
		prompt(JOptionPane.YES_NO_OPTION, "Yes", true);
		prompt(JOptionPane.YES_NO_OPTION, "No", false);
		prompt(JOptionPane.YES_NO_CANCEL_OPTION, "Yes", true);
		prompt(JOptionPane.YES_NO_CANCEL_OPTION, "Cancel", false);
		prompt(JOptionPane.OK_CANCEL_OPTION, "OK", true);
		prompt(JOptionPane.OK_CANCEL_OPTION, "Cancel", false);
	}

	@Test
	public void showInputDialog() throws Exception {
		for (String button : new String[] { "OK", "Cancel" }) {
			CompletableFuture<String> value = CompletableFuture.supplyAsync(
					() -> Globals.showInputDialog(null, null, "Patron?", "Patron", JOptionPane.QUESTION_MESSAGE, null, null, ""));
			type("Ann");
			TestSupport.click(button);
			// OK returns the typed text, and Cancel returns null.
			assertEquals(button.equals("OK") ? "Ann" : null, value.get(10, TimeUnit.SECONDS));
		}
	}

	@Test
	public void trayIcon() throws Exception {
		Globals.displayTIMsg("Due today", "2 books are due today", TrayIcon.MessageType.INFO);
		assertEquals(1, SystemTray.getSystemTray().getTrayIcons().length);
		balloon();

		assertEquals(!Os.Network.isOnline(), Globals.indicateToUserIfOffline(true));
		// Skipped when unshare cannot create a network namespace, for example without the needed
		// privileges.
		Assume.assumeTrue(new ProcessBuilder("unshare", "-n", "true").start().waitFor() == 0);
		// The child runs with no network, so it must detect offline and exit 0.
		assertEquals(0, TestSupport.runChild(DialogTest.class, "offline", "unshare", "-n"));
	}
}
