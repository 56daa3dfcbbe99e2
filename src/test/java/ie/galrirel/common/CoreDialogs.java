package ie.galrirel.common;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test aid: waits for a showing modal dialog and presses one of its buttons.
 */
public class CoreDialogs {

	/** The first showing dialog whose title starts with title, within 15 seconds. */
	public static JDialog await(String title) throws Exception {
		// Polls every 50 ms for up to 15 seconds, then fails.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			for (Window w : Window.getWindows()) {
				// String.valueOf turns a null title into "null" instead of throwing.
				if (w instanceof JDialog && w.isShowing() && String.valueOf(((JDialog) w).getTitle()).startsWith(title)) {
					return (JDialog) w;
				}
			}
		}
		fail("no dialog [" + title + "]");
		// Not reached after fail, but needed for the method to compile.
		return null;
	}

	/** The message of the dialog's JOptionPane. */
	public static String message(JDialog d) {
		return String.valueOf(find(d, JOptionPane.class, null).getMessage());
	}

	/** Presses the dialog's button with this text on the event thread. */
	public static void press(JDialog d, String text) throws Exception {
		final AbstractButton b = find(d, AbstractButton.class, text);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}

	private static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component k : c.getComponents()) {
			// When text is given the match is cast to AbstractButton, so type must then be a
			// button type.
			if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText()))) {
				return type.cast(k);
			}
			if (k instanceof Container) {
				T t = find((Container) k, type, text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
