package ie.galrirel.common;

import ie.galrirel.JData.Helper;

import java.util.concurrent.ExecutionException;

import javax.swing.JDesktopPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Background job on javax.swing.SwingWorker: go() runs nonGui() off the event
 * thread, then postGui() on it; get() waits for nonGui()'s value. With
 * showProgress, a PleaseWait titled with the note is shown meanwhile on the
 * master frame's desktop (when it has one).
 */
public abstract class DCSSwingWorker extends javax.swing.SwingWorker<Object, Object> {

	private static Logger logger = Logger.getLogger("JData");

	private boolean showProgress;
	private String note = "Please wait...";
	private boolean indeterminate = false;
	private PleaseWait progress = null;

	public DCSSwingWorker(boolean showProgress) {
		this.showProgress = showProgress;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setIndeterminate(boolean indeterminate) {
		this.indeterminate = indeterminate;
	}

	/**
	 * The work done off the event thread; its value is what get() returns.
	 */
	public abstract Object nonGui();

	/**
	 * Runs on the event thread once nonGui() has returned.
	 */
	public void postGui() {
	}

	/**
	 * Shows the progress (if asked) and starts the work.
	 */
	public void go() {
		if (showProgress) {
			if (SwingUtilities.isEventDispatchThread()) {
				showProgress();
			} else {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						showProgress();
					}
				});
			}
		}
		execute();
	}

	@Override
	protected Object doInBackground() throws Exception {
		return nonGui();
	}

	@Override
	protected void done() {
		if (progress != null) {
			progress.dispose();
			progress = null;
		}
		try {
			get();
		} catch (InterruptedException e) {
			return;
		} catch (ExecutionException e) {
			logger.error(note, e.getCause());
			return;
		}
		postGui();
	}

	private void showProgress() {
		if (isDone() || Helper.getMasterFrame() == null
				|| !(Helper.getMasterFrame().getContentPane() instanceof JDesktopPane)) {
			return;
		}
		JDesktopPane desktop = (JDesktopPane) Helper.getMasterFrame().getContentPane();
		if (!desktop.isShowing()) {
			return;
		}
		progress = new PleaseWait(note, indeterminate);
		desktop.add(progress, JDesktopPane.POPUP_LAYER);
		progress.displayProgress();
	}
}
