/*
 * One shared instance counts pending transactions under its own lock, never letting the count drop
 * below zero, and logs transaction messages at debug level. Changing the count fires no event;
 * listeners hear only what a caller passes to firePropertyChange.
 */
package ie.galrirel.JData;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.apache.log4j.Logger;

/**
 * Monitors the database transactions: the number pending, and the transaction
 * messages written to the JData log. Listeners hear property "transactions".
 */
public class Transactions {
	private static final Logger logger = Logger.getLogger("JData");
	private static final Transactions instance = new Transactions();

	private final PropertyChangeSupport support = new PropertyChangeSupport(this);
	private int pending = 0;

	private Transactions() {
	}

	public static Transactions getInstance() {
		return instance;
	}

	public void addMessage(String message) {
		logger.debug(message);
	}

	public synchronized void addTransactionPending() {
		pending++;
	}

	public synchronized void removeTransactionPending() {
		// An extra remove at zero is ignored: two adds and three removes leave 0.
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

	/**
	 * PropertyChangeSupport sends nothing when oldValue equals newValue.
	 */
	public void firePropertyChange(String name, int oldValue, int newValue) {
		support.firePropertyChange(name, oldValue, newValue);
	}
}
