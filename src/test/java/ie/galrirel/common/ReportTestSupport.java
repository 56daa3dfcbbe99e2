/*
 * Holds two fixed error log rows with typed columns, and turns a PDF into its page count followed
 * by its text. It watches the CUPS-PDF spool folder for new jobs and finds components in showing
 * windows from a background thread. printed compares the spool against a listing taken earlier, so
 * callers must call spooled before printing. whenShown and click must be called before the
 * blocking call that shows the dialog, because their thread polls until it appears.
 */
package ie.galrirel.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * Fixtures of the report tests: an error log table model, PDF text, the jobs
 * CUPS-PDF wrote to ~/PDF, and driving modal dialogs from another thread.
 */
class ReportTestSupport {
	static final String XML = "/ie/galrirel/example/ErrorLogReport.xml";
	/**
	 * GregorianCalendar months start at zero, so Calendar.MARCH is used rather than 3; the date is
	 * the 5th at midnight in the default time zone.
	 */
	static final Date DAY = new GregorianCalendar(2024, Calendar.MARCH, 5).getTime();
	static final Object[][] ROWS = {{7, DAY, "disk full on node seven"}, {8, DAY, "printer out of paper"}};
	static final String[] COLUMNS = {"id", "date_created", "message"};
	/**
	 * Column classes in column order, returned by the model's getColumnClass.
	 */
	static final Class[] CLASSES = {Integer.class, Date.class, String.class};
	static final File SPOOL = new File(System.getProperty("user.home"), "PDF");

	static DefaultTableModel model() {
		// Each call returns a new model, so a test that edits it leaves other tests untouched.
		// getColumnClass is overridden because DefaultTableModel reports Object for every column.
		return new DefaultTableModel(ROWS, COLUMNS) {
			public Class getColumnClass(int c) {
				return CLASSES[c];
			}
		};
	}

	static String pdfText(File f) throws IOException {
		try (PDDocument d = Loader.loadPDF(f)) {
			// The page count comes first, for example "1 pages" followed by the stripped text.
			return d.getNumberOfPages() + " pages\n" + new PDFTextStripper().getText(d);
		}
	}

	static List<String> spooled() {
		String[] names = SPOOL.list();
		// list returns null when the folder does not exist yet, which is treated as an empty
		// spool.
		return names == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(names));
	}

	/** Waits until CUPS-PDF has written count new PDFs (not in before) and returns them. */
	static List<File> printed(List<String> before, int count, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		List<File> found = new ArrayList<File>();
		// Each pass clears found and rescans, so a file seen in an earlier pass is not counted
		// twice.
		while (System.currentTimeMillis() < end) {
			found.clear();
			long size = 0;
			for (String n : spooled()) {
				if (!before.contains(n) && n.endsWith(".pdf")) {
					found.add(new File(SPOOL, n));
					size += new File(SPOOL, n).length();
				}
			}
			Thread.sleep(1000);
			// The new files' lengths are summed before a one-second sleep and compared with their
			// lengths after it; an equal, non-zero total is taken to mean writing has finished.
			// Example: files of 10 kB and 12 kB still total 22 kB after the sleep, so both are
			// returned.
			if (found.size() >= count && size > 0 && size == sum(found)) {
				return found;
			}
		}
		// After the deadline it returns whatever it found, possibly fewer than count, and leaves
		// the size check to the caller.
		return found;
	}

	private static long sum(List<File> files) {
		long s = 0;
		for (File f : files) {
			s += f.length();
		}
		return s;
	}

	/** On another thread: once a showing window holds a component matching what, runs action on it on the EDT. */
	static <T extends Component> void whenShown(Class<T> type, Predicate<T> what, Consumer<T> action) {
		Thread t = new Thread(() -> {
			// Gives up without any error after 30 seconds.
			long end = System.currentTimeMillis() + 30000;
			while (System.currentTimeMillis() < end) {
				for (Window w : Window.getWindows()) {
					// Only showing windows are searched, so a window that is not showing is
					// skipped.
					T c = w.isShowing() ? find(w, type, what) : null;
					if (c != null) {
						// The action runs on the EDT, and the thread stops after the first match,
						// so the action runs at most once.
						SwingUtilities.invokeLater(() -> action.accept(c));
						return;
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		// A daemon thread, so one that is still waiting does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	/** Clicks the button with this text in the next modal dialog. */
	static void click(String text) {
		// The button itself must also be showing, so a hidden button with the same text inside a
		// showing window is skipped.
		whenShown(AbstractButton.class, b -> text.equals(b.getText()) && b.isShowing(), b -> b.doClick());
	}

	private static <T extends Component> T find(Component c, Class<T> type, Predicate<T> what) {
		// Depth-first: the component itself is tested before its children, and the first match is
		// returned.
		if (type.isInstance(c) && what.test(type.cast(c))) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, what);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
