/*
 * Java RMI remote interface, so every call can throw RemoteException; sync, flush and the callback
 * call each return an ISyncResult.
 */
package CROSS.local.interf;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ICROSSServer extends Remote {
	
	  String sayHello() throws RemoteException;
	  ISyncResult sync(ISyncRequest sRequest) throws RemoteException;
	  ISyncResult flush(ISyncRequest sRequest) throws RemoteException;
	  ISyncResult clientCallbackForResult(IClientCallback caller) throws RemoteException;
}
