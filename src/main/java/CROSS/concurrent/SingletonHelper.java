package CROSS.concurrent;

import CROSS.L17.utilities2.L17HelperTrayIcon;

public final class SingletonHelper {

	private static class TrayIconHolder {
		static final L17HelperTrayIcon trayIcon = new L17HelperTrayIcon();
	}

	/** The one tray icon, made on first use. */
	public static L17HelperTrayIcon getTrayIcon() {
		return TrayIconHolder.trayIcon;
	}
}
