package CROSS.os.server;

import CROSS.local.interf.ISyncRequest;
import CROSS.local.interf.ISyncResult;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Contains the map of ISyncRequests to their IsyncResults, and MessageIds to their Requests.
 *
 */

public class QueuedResults implements Serializable
{
	private static final long serialVersionUID = 3487495895819393L;

	public Map<ISyncRequest, ISyncResult> m;
	public Map<Long, ISyncRequest> idsToRequests;

	public QueuedResults() {
		m = new HashMap<ISyncRequest, ISyncResult>();
		idsToRequests = new HashMap<Long, ISyncRequest>();
	}
}
