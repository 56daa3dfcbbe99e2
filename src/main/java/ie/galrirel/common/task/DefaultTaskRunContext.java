package ie.galrirel.common.task;

import ie.galrirel.common.GlassPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Default implementation of {@link ITaskRunContext}. 
 * Offers progress monitoring and optional cancel functionality 
 * features.
 * 
 */
public class DefaultTaskRunContext implements ITaskRunContext {
	
	private Component component;
	private DlgProgressMonitor dlg;
	private GlassPane glassPane;
	
	public DefaultTaskRunContext(Component comp) {
		this.component = comp;
		
		// Dialog is looked up before Frame, so a component inside a dialog gets that dialog as
		// owner. A component with neither ancestor fails construction.
		Dialog ownerDialog = (Dialog) getAncestorOfClass(Dialog.class, this.component);
		Frame ownerFrame = (Frame) getAncestorOfClass(Frame.class, this.component);
		
		if (ownerDialog != null) {
			this.dlg = new DlgProgressMonitor(ownerDialog, false);
			this.dlg.setModal(true);
		} 
		else if (ownerFrame != null){
			this.dlg = new DlgProgressMonitor(ownerFrame, false);
			this.dlg.setModal(true);
		}
		else {
			throw new IllegalStateException("Cannot locate top level ancestor for component");
		}
	}
	
	/**
	 * Returns comp itself when it already matches. Returns null when either argument is null or no
	 * ancestor matches.
	 */
	public Component getAncestorOfClass(Class c, Component comp) {
		if(comp == null || c == null) return null;
		
		if(c.isInstance(comp)) return comp;
		
		Container parent = comp.getParent();
		while(parent != null && !c.isInstance(parent)) {
			parent = parent.getParent();
		}
		return parent;
	}
		
	@Override
	public synchronized void run(final IMonitorableTask task, boolean canExternallyCancel) throws InvocationTargetException {
		this.dlg.reset();
		this.dlg.setCancelable(canExternallyCancel);
		
		/**
		 * Center the dialog in the middle of the component
		 */
		this.dlg.setLocationRelativeTo(this.component);

		// One-element array so the anonymous thread can hand its failure back. It is read only
		// after the dialog closes, which happens after the worker has stored it.
		final Throwable[] throwable = new Throwable[1];
		// Worker that polls every 10 ms until the modal dialog is showing, then runs the task.
		// Hiding the dialog at the end is what lets the blocked setVisible(true) call below
		// return.
		Thread t = new Thread() {
			public void run() {
				// wait for the dialog to become visible before running
				// the task.
				while (!dlg.isVisible()) {
					try {
						Thread.sleep(10);
					} catch (Throwable e) {}
				}
				
				try {
					task.run(dlg);
				} catch (Throwable t) {
					throwable[0] = t;
				}
				dlg.setVisible(false);
			}
		};
		t.start();
		
		//lock the UI until the task finished, so 
		//that the components in the current GUI 
		//can't take any user action.
		this.dlg.setVisible(true);
				
		// The task's own throwable becomes the cause, and its message is reused.
		if (throwable[0] != null) {
			throw new InvocationTargetException(throwable[0], throwable[0]
					.getMessage());
		}
	}
	
	private synchronized void setDlgVisibility(final boolean v) {
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					dlg.setVisible(v);
				}
				
			});
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
