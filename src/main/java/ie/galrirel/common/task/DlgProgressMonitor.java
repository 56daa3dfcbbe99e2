/*
 * Shows a task's name, progress and a note in a dialog and is that task's monitor: the worker
 * thread calls reset, beginTask, worked and isCanceled, and each Swing change is queued to the
 * event dispatch thread through ui. Cancel or a window close only sets a flag the worker must
 * poll; the dialog stays open until setVisible(false).
 */
package ie.galrirel.common.task;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Progress dialog shown while a task runs on another thread; it is also the
 * task's {@link IProgressMonitor}. The monitor methods may be called from any thread.
 */
public class DlgProgressMonitor extends JDialog implements IProgressMonitor {

	/**
	 * The single space keeps each label's height when it has no text.
	 */
	private JLabel lblTask = new JLabel(" ");
	private JLabel lblNote = new JLabel(" ");
	private JProgressBar progress = new JProgressBar();
	private JButton btnCancel = new JButton("Cancel");
	/**
	 * Written on the event dispatch thread by cancel and on the caller's thread by reset, and read
	 * by the worker in isCanceled.
	 */
	private volatile boolean canceled = false;
	/**
	 * Touched only inside runnables passed to ui, so it stays on the event dispatch thread.
	 */
	private int done = 0;

	public DlgProgressMonitor(Dialog owner, boolean modal) {
		super(owner, modal);
		initComponents();
	}

	public DlgProgressMonitor(Frame owner, boolean modal) {
		super(owner, modal);
		initComponents();
	}

	private void initComponents() {
		setTitle("Please wait...");
		// Closing is left to the listener below, which cancels only while Cancel is visible, so
		// the user cannot close a non-cancellable task.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setResizable(false);

		progress.setPreferredSize(new Dimension(350, 20));
		progress.setStringPainted(true);

		JPanel centre = new JPanel(new GridLayout(3, 1, 0, 5));
		centre.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		centre.add(lblTask);
		centre.add(progress);
		centre.add(lblNote);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(btnCancel);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(centre, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);

		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (btnCancel.isVisible()) {
					cancel();
				}
			}
		});
		pack();
	}

	private void cancel() {
		canceled = true;
		btnCancel.setEnabled(false);
		lblNote.setText("Cancelling...");
	}

	/**
	 * Runs r on the event dispatch thread, now if this is it, else later.
	 */
	private void ui(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	/**
	 * Clears the progress, the texts and the cancelled state before a new task.
	 */
	public void reset() {
		// Cleared at once rather than queued, so a worker started right after reset never sees an
		// earlier cancel.
		canceled = false;
		ui(new Runnable() {
			public void run() {
				done = 0;
				lblTask.setText(" ");
				lblNote.setText(" ");
				progress.setIndeterminate(false);
				progress.setMinimum(0);
				progress.setMaximum(100);
				progress.setValue(0);
				progress.setString(null);
				btnCancel.setEnabled(true);
			}
		});
	}

	/**
	 * Shows the Cancel button when the task may be cancelled.
	 */
	public void setCancelable(final boolean cancelable) {
		ui(new Runnable() {
			public void run() {
				btnCancel.setVisible(cancelable);
				// Stays disabled if the task was already cancelled.
				btnCancel.setEnabled(cancelable && !canceled);
			}
		});
	}

	/**
	 * Hiding from another thread is passed to the event dispatch thread.
	 */
	@Override
	public void setVisible(final boolean visible) {
		// Showing runs on the caller's thread; for a modal dialog that call blocks until the
		// dialog is hidden.
		if (!visible && !SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					DlgProgressMonitor.super.setVisible(false);
				}
			});
		} else {
			super.setVisible(visible);
		}
	}

	public void beginTask(final String name, final int total) {
		ui(new Runnable() {
			public void run() {
				done = 0;
				lblTask.setText(name == null || name.length() == 0 ? " " : name);
				// A total of zero or less means unknown length: the bar animates with blank text,
				// while setString(null) elsewhere brings back the percentage.
				if (total > 0) {
					progress.setIndeterminate(false);
					progress.setMaximum(total);
					progress.setValue(0);
					progress.setString(null);
				} else {
					progress.setIndeterminate(true);
					progress.setString("");
				}
			}
		});
	}

	public void worked(final int work) {
		ui(new Runnable() {
			public void run() {
				done += work;
				// Clamped because reported work may exceed the total: with total 40, two
				// worked(30) calls give done 60 and a full bar at 40.
				progress.setValue(Math.min(done, progress.getMaximum()));
			}
		});
	}

	public boolean isCanceled() {
		return canceled;
	}
}
