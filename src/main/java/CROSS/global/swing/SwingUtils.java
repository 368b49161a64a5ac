/*
 * Shows JOptionPane dialogs from any thread by running them on the Swing event thread; a dialog's
 * result travels back in the retObject of a throwaway SwingUtils instance.
 */
package CROSS.global.swing;

import CROSS.local.interf.IShutdownProc;
import CROSS.log.LogInit;

import java.awt.EventQueue;
import java.awt.Frame;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.Logger;

public class SwingUtils {

	static final Logger LOGGER = LogInit.getLogger();

	/**
	 * Written on the event thread and read by the calling thread once invokeAndWait has returned.
	 */
	public Object retObject;

	public static void showMessageDialog(IShutdownProc cb, JFrame parent, Object msg) {
		runNowIfDispatch(() -> JOptionPane.showMessageDialog(parent, msg), null, true);
	}

	public static void showMessageDialog(IShutdownProc cb, JFrame parent, Object msg, String title, int msgType) {
		runNowIfDispatch(() -> JOptionPane.showMessageDialog(parent, msg, title, msgType), null, true);
	}

	public static int showOptionDialog(IShutdownProc cb, JFrame parent, Object msg, String title, int optionType, int msgType,
			Icon icon, Object[] options, Object initial) {
		SwingUtils instance = new SwingUtils();
		// Preset so that a dialog which fails to run reads as closed.
		instance.retObject = JOptionPane.CLOSED_OPTION;
		runNowIfDispatch(() -> instance.retObject = JOptionPane.showOptionDialog(parent, msg, title, optionType, msgType, icon, options, initial),
				instance, true);
		// invokeAndWait blocks until the dialog closes, so the value read here is the dialog's
		// result.
		return (Integer) instance.retObject;
	}

	/** The text entered, null when cancelled. */
	public static String showInputDialog(IShutdownProc cb, JFrame parent, Object msg, String title, int msgType, Icon icon,
			Object[] selectionValues, Object initValue) {
		SwingUtils instance = new SwingUtils();
		runNowIfDispatch(() -> instance.retObject = JOptionPane.showInputDialog(parent, msg, title, msgType, icon, selectionValues, initValue),
				instance, true);
		// retObject starts null, so a cancelled dialog and a failed run both give null.
		return instance.retObject == null ? null : instance.retObject.toString();
	}

	public static Frame ensureValidRootFrame(JFrame f) {
		// A null parent falls back to JOptionPane's shared root frame.
		return f != null ? f : JOptionPane.getRootFrame();
	}

	/** Runs r at once on the event thread, else on it (waiting for it when wait); instance, or null when it failed. */
	public static SwingUtils runNowIfDispatch(Runnable r, SwingUtils instance, boolean wait) {
		try {
			// Running inline on the event thread avoids invokeAndWait, which throws an Error when
			// called from that thread.
			if (EventQueue.isDispatchThread()) r.run();
			else if (wait) EventQueue.invokeAndWait(r);
			else EventQueue.invokeLater(r);
			return instance;
		} catch (Throwable e) {
			LOGGER.error("", e);
			return null;
		}
	}
}
