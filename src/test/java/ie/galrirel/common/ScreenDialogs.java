package ie.galrirel.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: answers the next modal dialog from another thread, and finds buttons by their text.
 */
public final class ScreenDialogs {

	/**
	 * Waits (10 s at most) for a showing dialog with a button of that text, clicks it and
	 * gives the dialog's message (a JOptionPane's message, else its title).
	 */
	public static CompletableFuture<String> answer(final String buttonText) {
		return CompletableFuture.supplyAsync(() -> {
			long end = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < end) {
				for (Window w : Window.getWindows()) {
					// Only JDialogs are searched, so buttons on the main frame and on internal
					// frames are never clicked.
					AbstractButton b = w instanceof JDialog && w.isShowing() ? button(w, buttonText) : null;
					if (b != null) {
						JOptionPane pane = find(w, JOptionPane.class);
						// The message is read before the click, while the dialog is still showing.
						String text = pane != null ? String.valueOf(pane.getMessage()) : ((JDialog) w).getTitle();
						SwingUtilities.invokeLater(b::doClick);
						return text;
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					// An interrupt ends the wait and falls through to the AssertionError.
					break;
				}
			}
			// The error reaches the caller wrapped in an ExecutionException from get.
			throw new AssertionError("no dialog with a " + buttonText + " button");
		});
	}

	public static String get(CompletableFuture<String> f) throws Exception {
		// 15 s is longer than the 10 s poll, so the poll's own "no dialog" error arrives before
		// this timeout.
		return f.get(15, TimeUnit.SECONDS);
	}

	/** A showing button whose text or tooltip is that text. */
	public static AbstractButton button(Component c, String text) {
		if (c instanceof AbstractButton && c.isShowing()
				&& (text.equals(((AbstractButton) c).getText()) || text.equals(((AbstractButton) c).getToolTipText()))) {
			return (AbstractButton) c;
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				AbstractButton b = button(child, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	public static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T t = find(child, type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Runs on the event thread and waits. */
	public static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}
}
