/*
 * Contract for a login server. Customer records come back as CachedRowSet, and sequencer records
 * are inserted and updated by name, machine ID and maximum value. Sessions are released with a
 * fromKill flag or given a status, and QueuedResults are handed off.
 */
package CROSS.local.interf;

import CROSS.os.server.QueuedResults;

import javax.sql.rowset.CachedRowSet;

public interface ILoginServer {

	public void HandoffResults(QueuedResults resultHandle) ;
	public void InsertSequencerRecord(int sessionID, String sequencerName, long maxval);
	public void UpdateSequencerRecord(String sequencerName, String machineID, long maxval);
	public CachedRowSet getCustRecord(int sessionID);
	public CachedRowSet getSequencerRecord(String sequencerName, String machineID);
	public void releaseSession(int sessionID, boolean fromKill);
	public abstract void run();

	public abstract String sayHello();
	public void setAlias(String alias);
	public CachedRowSet setCustStatus(int sessionID, String status);

}
