/*
 * IHighPriTask extension that holds a database path and a sync engine, which is set as an Object
 * but read back as ISyncEngine, and can start and release sessions.
 */
package CROSS.local.interf;

public interface IOPACServer extends IHighPriTask {
	
	public Object execute(Object arg);
	public Object execute();

	public String getDBPathAndName();
	public void setDBPathAndName(String pathAndName);

	public ISyncEngine getSyncEngine();
	public void setSyncEngine(Object syncEngine);

	public void releaseSession();
	public void startSyncEngine(Integer sessionId, Object sync);

}
