/*
 * Abstract hook that subclasses implement to recover for a given tray-icon operation.
 */
package CROSS.L17.utilities;

import CROSS.local.interf.IL17TrayIcon;

public abstract class RecoveryActions {
 /**
  * Subclasses define how the boolean result is produced.
  */
 public abstract boolean recovery(IL17TrayIcon.operations op);
}
