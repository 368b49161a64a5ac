/*
 * Contract for items iterated from ISyncResult, with version, client, request, transaction and
 * customer IDs and a request string.
 */
package CROSS.local.interf;

public interface IRequestOrResult {
	
	long version();
	long 	getClientID();
	long 	getRequestID();
	long 	getTransID();
	void 	setTransID(long t);
	void 	setCustID(int i);
	void 	setClientID(long clientID);
	void 	setFromInServerMode(boolean b);
	int 	getCustomerID();
	String request();

}
