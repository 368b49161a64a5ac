/*
 * Contract for an engine that creates requests with newRequest or newRequestInat, writes them with
 * writeRequest or the urgent variants, and applies them to a local database. sync, flush and
 * applyAllIncomingRequests each report an ISyncReturn. It also exposes the session, cookie, client
 * and customer IDs and two IInatCROSSDB databases.
 */
package CROSS.local.interf;

import java.sql.SQLException;

public interface ISyncEngine {
	
	IInatSession getS();
	void i_localApplyRequestToLocalDB(ICRequest aRequest) throws SQLException;
	Integer custID();
	Object execute(Object arg);
	Object execute();
	
	ISyncReturn flush();
	
	long getClientID();
	ICrossCookie getCookie();
	ISyncEngine getUpdatedSyncRef();
	void init(boolean copyNewDB);
	boolean isStarting();
	void logout();
	ICRequest newRequest(); 
	ICRequest newRequestInat();
	void run();
	ISyncReturn sync();
	IInatCROSSDB syncDB();
	IInatCROSSDB syncRequestDB();
	boolean validCookie();
	Long writeRequest(ICRequest rcd);
	ISyncReturn writeSecureUrgentNonDBRequest(ICRequest rcd);
	ISyncReturn writeUrgentRequest(ICRequest rcd);
	ISyncReturn applyAllIncomingRequests();
}
