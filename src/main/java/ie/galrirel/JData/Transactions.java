package ie.galrirel.JData;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

/**
 * Monitors the database transactions: the number pending and a log of the
 * transaction messages. Listeners hear property "transactions".
 */
public class Transactions {
	private static final Transactions instance = new Transactions();

	private final PropertyChangeSupport support = new PropertyChangeSupport(this);
	private final Vector messages = new Vector();
	private int pending = 0;

	private Transactions() {
	}

	public static Transactions getInstance() {
		return instance;
	}

	public synchronized void addMessage(String message) {
		messages.add(message);
	}

	public Vector getMessages() {
		return messages;
	}

	public synchronized void addTransactionPending() {
		pending++;
	}

	public synchronized void removeTransactionPending() {
		if (pending > 0) {
			pending--;
		}
	}

	public synchronized void zeroTransactionsPending() {
		pending = 0;
	}

	public int getTransactionsPending() {
		return pending;
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		support.addPropertyChangeListener(l);
	}

	public void firePropertyChange(String name, int oldValue, int newValue) {
		support.firePropertyChange(name, oldValue, newValue);
	}
}
