package CROSS.L17.utilities2;

import CROSS.local.interf.IL17TrayIcon;
import CROSS.log.LogInit;

import java.awt.AWTException;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.image.BufferedImage;

import org.apache.logging.log4j.Logger;

public class L17HelperTrayIcon implements IL17TrayIcon {

	static final Logger LOGGER = LogInit.getLogger();

	private TrayIcon trayIcon;

	/** Shows the message as the tray icon's balloon, adding the icon on first use; logs it where there is no tray. */
	public synchronized void displayTrayIconMsg(String caption, String text, TrayIcon.MessageType type) {
		try {
			if (trayIcon == null) {
				TrayIcon icon = new TrayIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "CROSS Library 1.7");
				SystemTray.getSystemTray().add(icon);
				trayIcon = icon;
			}
			trayIcon.displayMessage(caption, text, type);
		} catch (UnsupportedOperationException | AWTException e) {
			LOGGER.warn("No system tray--{}: {}", caption, text);
		}
	}
}
