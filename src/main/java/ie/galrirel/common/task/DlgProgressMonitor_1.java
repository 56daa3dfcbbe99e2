package ie.galrirel.common.task;

import java.awt.Frame;

/**
 * The progress dialog of DcsFormMain; the same as {@link DlgProgressMonitor}.
 */
public class DlgProgressMonitor_1 extends DlgProgressMonitor {
	public DlgProgressMonitor_1(Frame owner, boolean modal) {
		super(owner, modal);
	}
}
