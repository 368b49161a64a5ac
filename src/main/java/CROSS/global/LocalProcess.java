package CROSS.global;

import CROSS.global.app.App0;
import CROSS.local.interf.IRemoteProcess;

/** A started java.lang.Process with a number of its own. */
public class LocalProcess implements IRemoteProcess {

	private final Process p;
	private final int pid = App0.getNextPID();

	public LocalProcess(Process p) {
		this.p = p;
	}

	public Process getProcess() {
		return p;
	}

	public int getPID() {
		return pid;
	}

	public void destroy() {
		p.destroy();
	}
}
