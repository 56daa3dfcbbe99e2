/*
 * Checks how an ITaskRunContext runs an IMonitorableTask. DcsFormMain is its own context and runs
 * the task off the event thread behind a modal DlgProgressMonitor, and what the task throws comes
 * back wrapped in InvocationTargetException. DefaultTaskRunContext shows a cancellable "Please
 * wait" dialog owned by the panel's window, and a null component resolves to the master frame's
 * context. The run helper calls ctx.run on the event thread, runs meanwhile on the test thread at
 * the same time, and waits at most 15 s for the outcome.
 */
package ie.galrirel.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ie.galrirel.JData.Helper;
import ie.galrirel.common.task.DefaultTaskRunContext;
import ie.galrirel.common.task.DlgProgressMonitor;
import ie.galrirel.common.task.IMonitorableTask;
import ie.galrirel.common.task.ITaskRunContext;

import java.awt.Window;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class CoreLongTaskTest {

	/** Runs the task as a Swing action would; completes with what run threw, or null. */
	private static Throwable run(final ITaskRunContext ctx, final IMonitorableTask task, final boolean cancelable, Runnable meanwhile) throws Exception {
		// The future carries null or whatever was thrown, so failures on the event thread reach
		// the test thread.
		final CompletableFuture<Throwable> f = new CompletableFuture<Throwable>();
		SwingUtilities.invokeLater(() -> {
			try {
				ctx.run(task, cancelable);
				f.complete(null);
			} catch (Throwable t) {
				f.complete(t);
			}
		});
		// meanwhile runs while the event thread is inside ctx.run, for example to find and answer
		// its dialog.
		meanwhile.run();
		return f.get(15, TimeUnit.SECONDS);
	}

	/**
	 * True only when a DlgProgressMonitor is both showing and modal.
	 */
	private static boolean progressShowing() {
		for (Window w : Window.getWindows()) {
			if (w instanceof DlgProgressMonitor && w.isShowing() && ((JDialog) w).isModal()) {
				return true;
			}
		}
		return false;
	}

	@Test
	void formMainRunsTaskOnWorkerBehindModalDialog() throws Exception {
		DcsFormMain frame = new DcsFormMain();
		JPanel panel = new JPanel();
		frame.getContentPane().add(panel);
		ITaskRunContext ctx = Helper.getTaskRunContext(panel);
		assertSame(frame, ctx);

		// An array, so the task lambda can record a result that the test thread reads after run
		// returns.
		final boolean[] seen = new boolean[1];
		assertNull(run(ctx, m -> {
			m.beginTask("core", 2);
			m.worked(2);
			// Recorded inside the task: it must be off the event thread while the modal progress
			// dialog is showing.
			seen[0] = !SwingUtilities.isEventDispatchThread() && progressShowing();
		}, false, () -> {}));
		assertTrue(seen[0]);

		Throwable t = run(ctx, m -> {
			throw new IOException("core task failed");
		}, false, () -> {});
		// The IOException is not thrown directly but arrives as the target of an
		// InvocationTargetException.
		assertTrue(t instanceof InvocationTargetException, String.valueOf(t));
		assertEquals("core task failed", ((InvocationTargetException) t).getTargetException().getMessage());
	}

	@Test
	void sizedFormMainRunsTask() throws Exception {
		DcsFormMain frame = new DcsFormMain(400, 300);
		assertEquals(400, frame.getWidth());
		assertNull(run(frame, m -> m.beginTask("sized", 1), false, () -> {}));
		frame.dispose();
	}

	@Test
	void defaultContextRunsInDialogAndCancels() throws Exception {
		JDialog owner = new JDialog();
		JPanel panel = new JPanel();
		owner.add(panel);
		Throwable t = run(new DefaultTaskRunContext(panel), m -> {
			// The task loops until cancelled and then throws, so the returned message proves it
			// saw the cancel.
			while (!m.isCanceled()) {
				Thread.sleep(20);
			}
			throw new InterruptedException("core cancelled");
		}, true, () -> {
			try {
				JDialog d = CoreDialogs.await("Please wait");
				// The dialog's owner is the JDialog that holds the panel.
				assertSame(owner, d.getOwner());
				CoreDialogs.press(d, "Cancel");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals("core cancelled", ((InvocationTargetException) t).getTargetException().getMessage());
		// After the cancel, no modal progress dialog is left showing.
		assertTrue(!progressShowing());
	}

	@Test
	void nullComponentGetsTheMasterFramesContext() {
		DcsFormMain frame = new DcsFormMain();
		Helper.setMasterFrame(frame);
		assertSame(frame, Helper.getTaskRunContext(null));
	}
}
