/*
 * Process handle usable over RMI; each method may throw RemoteException.
 */
package CROSS.local.interf;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IRemoteProcess extends Remote {
	int getPID() throws RemoteException;
	void destroy() throws RemoteException;
}
