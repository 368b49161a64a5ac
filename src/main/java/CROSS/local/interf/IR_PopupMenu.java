/*
 * Empty Java RMI marker interface that declares nothing beyond Remote.
 */
package CROSS.local.interf;

import java.rmi.Remote;

public interface IR_PopupMenu extends Remote {

}
