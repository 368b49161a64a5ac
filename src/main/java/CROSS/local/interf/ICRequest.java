/*
 * Contract for one request. It carries a request string, a version, transaction, request, customer
 * and client IDs, and two untyped payload slots. Undo SQL text is added with addUndo and dropped
 * with clearUndo, and undoRequest and redoRequest take an IOPACServer. setRequestID and
 * alterRequestID return an ICRequest instead of void.
 */
package CROSS.local.interf;

public interface ICRequest {
	
	String request();
	long version();
	long getTransID();
	void setTransID(long tid);
	void setCustID(int custID);
	void setClientID(long cookie);
	void setIsInatDBRequest(boolean b);
	boolean getIsInatDBRequest();
	void init();
	Object getObj1();
	void setObj1(Object o);
	Object getObj2();
	void setObj2(Object o);
	int getCustomerID();
	long getClientID();
	String getString();
	void addUndo(String undoSQL);
	void clearUndo();
	void undoRequest(IOPACServer serverSE);
	void redoRequest(IOPACServer serverSE, boolean toServer);

	void setFromInServerMode(boolean inServerMode);
	boolean fromInServerMode();
	long getRequestID();
	ICRequest setRequestID(long rID);
	ICRequest alterRequestID(ICRequest rcd, long rID);
	
	String addSQLStringCompare(String fieldName, byte type, String value1, String value2, byte flags);

	String getREQUEST();
	
}
