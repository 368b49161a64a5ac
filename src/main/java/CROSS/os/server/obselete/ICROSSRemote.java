/*
 * RMI remote interface for setting and reading a string alias.
 */
package CROSS.os.server.obselete;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ICROSSRemote extends Remote
{
	public void setAlias(String s) throws RemoteException;
	public String getAlias() throws RemoteException;
}
