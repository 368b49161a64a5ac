/*
 * Contract for a set of requests passed to ICROSSServer.sync or flush. Requests are added at the
 * end or at the top and read with getFirstRequest and getNextRequest. It also carries a last
 * request ID, a cookie, a customer ID, sync and hold flags, a login server and an untyped payload.
 */
package CROSS.local.interf;

public interface ISyncRequest {
	long getLastRequestID();
	void setLastRequestID(long requestID);
	void setFromLoginPoller();
	boolean fromLoginPoller();
	Object getObj();
	void setObj(Object object);
	void clear();
	long addRequest(ICRequest ctl);
	long addRequest(ICRequest ctl, boolean addAtQueueTop);
	ICRequest getFirstRequest();
	ICRequest getNextRequest();
	ICrossCookie cookie();
	void setCookie(ICrossCookie l);
	void setRequestID(long l);
	long getRequestID();
	int getCustID();
	void setCustID(int custID);
	long getClientIDfromCookie();
	boolean sync();
	void setSync(boolean val);
	void setLoginServer(ILoginServer lsp);
	boolean isOnHold();
}
