/*
 * Contract for showing a captioned, typed message through the system tray.
 */
package CROSS.local.interf;

import java.awt.TrayIcon;

public interface IL17TrayIcon {

	enum operations { }

	void displayTrayIconMsg(String caption, String text, TrayIcon.MessageType type);
}
