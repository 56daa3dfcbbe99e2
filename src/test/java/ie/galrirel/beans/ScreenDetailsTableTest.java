/*
 * Shows a PanelDetailsTable in a JFrame for each test and records the action events it fires. New
 * fires NEW with the panel as its source. Edit and Delete fire EDIT and DELETE, with the selected
 * row's shadow object as the source, found by mapping the view row through the panel's own sort or
 * a supplied TableSorter. Without a selection, a message dialog appears and no event fires. All
 * Swing work runs through ScreenDialogs.edt.
 */
package ie.galrirel.beans;

import static ie.galrirel.common.ScreenDialogs.answer;
import static ie.galrirel.common.ScreenDialogs.button;
import static ie.galrirel.common.ScreenDialogs.edt;
import static ie.galrirel.common.ScreenDialogs.get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ie.galrirel.common.DCSTableModel;
import ie.galrirel.common.TableSorter;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ScreenDetailsTableTest {

	private JFrame frame;
	private PanelDetailsTable panel;
	/**
	 * Filled on the event thread and read by the test once edt returns.
	 */
	private List<ActionEvent> events = new ArrayList<>();

	@BeforeEach
	void show() throws Exception {
		edt(() -> {
			panel = new PanelDetailsTable();
			try {
				// addActionListener declares TooManyListenersException, a checked exception, which
				// the lambda cannot throw, so it is rethrown unchecked.
				panel.addActionListener(events::add);
			} catch (java.util.TooManyListenersException e) {
				throw new IllegalStateException(e);
			}
			frame = new JFrame("details");
			frame.add(panel);
			frame.pack();
			frame.setVisible(true);
		});
	}

	@AfterEach
	void hide() throws Exception {
		edt(() -> frame.dispose());
	}

	/**
	 * One visible Name column and one shadow Object column; the rows are added as "b" then "a", so
	 * sorting changes their order.
	 */
	private static DCSTableModel model() {
		DCSTableModel tm = new DCSTableModel(new String[] { "Name" }, new Class[] { String.class },
				new String[] { "Object" }, new Class[] { Object.class });
		tm.addDataRow(new Object[] { "b" }, new Object[] { "B-object" });
		tm.addDataRow(new Object[] { "a" }, new Object[] { "A-object" });
		return tm;
	}

	@Test
	void buttonsFireEventsCarryingTheSelectedShadowObject() throws Exception {
		edt(() -> {
			panel.setModel(model());	// sorted on the first column: "a" shows first
			// View row 0 is "a", so its shadow is "A-object", not "B-object", which is in model
			// row 0.
			panel.getTable().setRowSelectionInterval(0, 0);
			button(panel, "New").doClick();
			button(panel, "Edit").doClick();
			button(panel, "Delete").doClick();
		});
		assertEquals("NEW", events.get(0).getActionCommand());
		assertSame(panel, events.get(0).getSource());
		assertEquals("EDIT", events.get(1).getActionCommand());
		assertEquals("A-object", events.get(1).getSource());
		assertEquals("DELETE", events.get(2).getActionCommand());
		assertEquals("A-object", events.get(2).getSource());
		assertEquals("a", panel.getSortedModel().getValueAt(0, 0));

		// a TableSorter model: its own order is mapped back to the shadow row too
		edt(() -> {
			TableSorter sorter = new TableSorter(model());
			sorter.sortByColumn(0, true);
			// The sorter's own order must also be mapped back to the model row when the shadow
			// object is looked up.
			panel.setModel(sorter, null);
			panel.getTable().setRowSelectionInterval(0, 0);
			button(panel, "Edit").doClick();
		});
		assertEquals("A-object", events.get(3).getSource());
	}

	@Test
	void editOrDeleteWithoutSelectionShowsTheMessage() throws Exception {
		// Arranges for the next dialog to be answered with OK; the future yields the message it
		// showed.
		CompletableFuture<String> shown = answer("OK");
		edt(() -> {
			panel.setModel(model());
			panel.fireActionEvent("EDIT");
		});
		assertEquals("Please select a row to edit", get(shown));
		shown = answer("OK");
		edt(() -> panel.fireActionEvent("DELETE"));
		// Delete with no selection shows the same text as Edit, and no event is fired.
		assertEquals("Please select a row to edit", get(shown));
		assertTrue(events.isEmpty());
	}
}
