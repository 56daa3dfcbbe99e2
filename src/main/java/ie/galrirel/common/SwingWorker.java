package ie.galrirel.common;

import javax.swing.SwingUtilities;

/**
 * The classic "SwingWorker 3": start() runs construct() on a new thread,
 * then finished() runs on the event dispatch thread; get() waits for the value.
 */
public abstract class SwingWorker {

	private Object value;
	private Thread thread;

	public SwingWorker() {
		final Runnable doFinished = new Runnable() {
			public void run() {
				finished();
			}
		};

		Runnable doConstruct = new Runnable() {
			public void run() {
				try {
					setValue(construct());
				} finally {
					clearThread();
				}
				SwingUtilities.invokeLater(doFinished);
			}
		};

		thread = new Thread(doConstruct);
	}

	/**
	 * Computes the value to be returned by get(); runs on the worker thread.
	 */
	public abstract Object construct();

	/**
	 * Called on the event dispatch thread after construct() has returned.
	 */
	public void finished() {
	}

	/**
	 * Starts the worker thread.
	 */
	public void start() {
		Thread t = getThread();
		if (t != null) {
			t.start();
		}
	}

	/**
	 * Waits for construct() to finish and returns its value
	 * (null if it threw, was not started or the waiting thread was interrupted).
	 */
	public Object get() {
		while (true) {
			Thread t = getThread();
			if (t == null) {
				return getValue();
			}
			try {
				t.join();
				if (getThread() == t) {
					return getValue();	// not started
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
	}

	protected synchronized Object getValue() {
		return value;
	}

	private synchronized void setValue(Object x) {
		value = x;
	}

	private synchronized Thread getThread() {
		return thread;
	}

	private synchronized void clearThread() {
		thread = null;
	}
}
