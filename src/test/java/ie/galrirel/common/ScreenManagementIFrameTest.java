package ie.galrirel.common;

import static ie.galrirel.common.ScreenDialogs.button;
import static ie.galrirel.common.ScreenDialogs.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ScreenManagementIFrameTest {

	/** An application screen: each load lists one row more than the last. */
	static class Screen extends DCSManagementIFrame {
		AtomicInteger loads = new AtomicInteger();
		/**
		 * builtOffEdt starts true and is only ever and-ed, so one build on the EDT makes it false
		 * for good.
		 */
		volatile boolean builtOffEdt = true, processedOffEdt, allow = true, closed;
		AtomicInteger processed = new AtomicInteger();
		CountDownLatch postProcessed = new CountDownLatch(1);

		public void init() {
		}

		public TableModel buildModel() {
			builtOffEdt &= !SwingUtilities.isEventDispatchThread();
			DefaultTableModel model = new DefaultTableModel(new String[] { "Id" }, 0);
			// Each load lists as many rows as there have been loads: 1, then 2, then 3. The row
			// count therefore shows how many loads ran.
			for (int i = loads.incrementAndGet(); i > 0; i--) {
				// Rows go in descending order; the third load gives 3, 2, 1.
				model.addRow(new Object[] { i });
			}
			return model;
		}

		public boolean preProcess() {
			return allow;
		}

		public void process() {
			processedOffEdt = !SwingUtilities.isEventDispatchThread();
			processed.incrementAndGet();
		}

		public void postProcess() {
			postProcessed.countDown();
		}

		public void close() {
			closed = true;
		}
	}

	private JFrame main;
	private JDesktopPane desktop;

	@BeforeEach
	void showDesktop() throws Exception {
		edt(() -> {
			main = new JFrame("main");
			desktop = new JDesktopPane();
			main.setContentPane(desktop);
			main.setSize(800, 600);
			main.setVisible(true);
		});
	}

	@AfterEach
	void hideDesktop() throws Exception {
		edt(() -> main.dispose());
	}

	private Screen open(int mode) throws Exception {
		Screen[] s = new Screen[1];
		edt(() -> {
			s[0] = new Screen();
			s[0].setMode(mode);
			desktop.add(s[0]);
			s[0].setVisible(true);
		});
		return s[0];
	}

	private static void waitForRows(Screen s, int rows) throws Exception {
		// Loads finish in the background, so this polls up to 200 × 25 ms = 5 s.
		for (int i = 0; i < 200 && s.getTable().getRowCount() != rows; i++) {
			Thread.sleep(25);
		}
		assertEquals(rows, s.getTable().getRowCount());
	}

	@Test
	void loadFillsTheTableFromBuildModelInTheBackground() throws Exception {
		Screen s = open(DCSManagementIFrame._MODE_CLOSE);
		edt(() -> button(s, "Load").doClick());
		waitForRows(s, 1);
		edt(() -> s.modelLoad());
		waitForRows(s, 2);
		TableModel[] loaded = new TableModel[1];
		// loadModel is expected to return only when the table already holds its model, so no wait
		// follows.
		edt(() -> loaded[0] = s.loadModel());
		assertEquals(3, loaded[0].getRowCount());
		assertEquals(3, s.getTable().getRowCount());
		assertTrue(s.builtOffEdt);
	}

	@Test
	void selectedRowOnModelNeedsASelectionAndFollowsTheSort() throws Exception {
		Screen s = open(DCSManagementIFrame._MODE_CLOSE);
		// Here modelLoad is called from the test thread, not the EDT.
		s.modelLoad();
		waitForRows(s, 1);
		s.modelLoad();
		waitForRows(s, 2);	// rows 2, 1
		// With no row selected, both getters throw instead of returning an index.
		ApplicationException e = assertThrows(ApplicationException.class, s::getSelectedRowOnModel);
		assertEquals("Please select a row first!", e.getMessage());
		assertThrows(ApplicationException.class, s::getSelectedRowsOnModel);
		edt(() -> {
			// In ascending order, view row 0 shows 1, which is model row 1 (the model holds 2, 1).
			s.getTable().getRowSorter().toggleSortOrder(0);	// 1, 2
			s.getTable().setRowSelectionInterval(0, 0);
		});
		assertEquals(1, s.getSelectedRowOnModel());
	}

	@Test
	void closeButtonClosesTheFrame() throws Exception {
		Screen s = open(DCSManagementIFrame._MODE_CLOSE);
		edt(() -> button(s, "Close").doClick());
		assertTrue(s.isClosed());
		assertTrue(s.closed);
	}

	@Test
	void okProcessesAndCancelCloses() throws Exception {
		Screen s = open(DCSManagementIFrame._MODE_OK_CANCEL);
		// While preProcess refuses, OK does nothing, so two clicks lead to only one process call.
		s.allow = false;
		edt(() -> button(s, "OK").doClick());
		s.allow = true;
		edt(() -> button(s, "OK").doClick());
		// process runs off the EDT and postProcess after it, so the test waits for postProcess.
		assertTrue(s.postProcessed.await(10, TimeUnit.SECONDS));
		assertEquals(1, s.processed.get());
		assertTrue(s.processedOffEdt);
		// OK processes but leaves the frame open.
		assertFalse(s.isClosed());
		edt(() -> button(s, "Cancel").doClick());
		assertTrue(s.isClosed());
		assertTrue(s.closed);

		Screen other = open(DCSManagementIFrame._MODE_NONE);
		edt(() -> {
			// _MODE_NONE has no buttons until addOkCancel; validate lays them out so button()
			// finds them showing.
			other.addOkCancel();
			other.validate();
			button(other, "Cancel").doClick();
		});
		assertTrue(other.isClosed());
	}
}
