/*
 * Serializable holder of a machine's address string and port number.
 */
package CROSS.os.sync;

import java.io.Serializable;

public class CMachineAddr implements Serializable 
{
	private static final long serialVersionUID = 3487495895819393L;

	public String addr;
	public int port;
}
