/*
 * Contract for what ICROSSServer calls return. It steps through transaction and request ID pairs
 * with nextTransIdRequestIdPair, and through IRequestOrResult items with getFirstRequest and
 * getNextRequest. It also carries the next screen name, a cookie, a customer ID, and the server
 * and OPAC machine addresses.
 */
package CROSS.local.interf;

import CROSS.os.sync.CMachineAddr;

public interface ISyncResult {
	public boolean 	nextTransIdRequestIdPair();
	public long   	getRequestID();
	public long 	getTransID();
	public CMachineAddr getMachineAddr();
	public IRequestOrResult getFirstRequest();
	public IRequestOrResult getNextRequest();
	public void 	setNextScreen(String screen);
	public String 	getNextScreen();
	public void 	setCookie(ICrossCookie l);
	public ICrossCookie 	getCookie();
	public void 	setCustID(int i);
	public int 		getCustID();
	public void 	init(int which);
	public void 	setServerAddr(CMachineAddr a);
	public CMachineAddr 	getServerAddr();
	public void 	setOPACAddr(CMachineAddr a);
	public CMachineAddr 	getOPACAddr();
	public void addSyncRequest(IRequestOrResult request);	
}
