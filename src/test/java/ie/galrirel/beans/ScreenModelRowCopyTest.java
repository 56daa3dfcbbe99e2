/*
 * Drives PanelModelRowCopy, which shows the full list in a left table and the chosen subset in a
 * right one, with columns taken from a LinkedMap of bean property to header. Buttons move rows
 * between the tables, and a right-click popup reorders rows within the left table. The tests check
 * getFullList, getSubsetList and the values of each "subset" property change. They also check that
 * the one editable column writes into the bean. The tables are found by walking the panel's
 * component tree.
 */
package ie.galrirel.beans;

import static ie.galrirel.common.ScreenDialogs.button;
import static ie.galrirel.common.ScreenDialogs.edt;
import static ie.galrirel.common.ScreenDialogs.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ie.galrirel.common.map.LinkedMap;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class ScreenModelRowCopyTest {

	/**
	 * A bean whose "name" and "qty" properties the panel reads and writes through the public
	 * getters and setter.
	 */
	public static class Item {
		private String name;
		private int qty;

		Item(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public int getQty() {
			return qty;
		}

		public void setQty(int qty) {
			this.qty = qty;
		}
	}

	private PanelModelRowCopy panel;
	private JTable left, right;
	private List<Object> subset = new ArrayList<>();

	/**
	 * Reads column 0 in view order.
	 */
	private static List<String> names(JTable t) {
		List<String> names = new ArrayList<>();
		for (int r = 0; r < t.getRowCount(); r++) {
			names.add((String) t.getValueAt(r, 0));
		}
		return names;
	}

	private void select(JTable t, int row) {
		t.setRowSelectionInterval(row, row);
	}

	/** The popup as a person opens it (right button on a row), then one of its items. */
	private void popup(JTable t, int row, String item) {
		// The press lands 2 pixels inside the row's cell as a right-button popup trigger; then the
		// first showing JPopupMenu in any window has its item clicked and is hidden.
		Rectangle cell = t.getCellRect(row, 0, true);
		t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
				cell.x + 2, cell.y + 2, 1, true, MouseEvent.BUTTON3));
		for (Window w : Window.getWindows()) {
			JPopupMenu menu = w.isShowing() ? find(w, JPopupMenu.class) : null;
			if (menu != null && menu.isShowing()) {
				button(menu, item).doClick();
				menu.setVisible(false);
				return;
			}
		}
		throw new AssertionError("no popup");
	}

	@Test
	void movesRowsBetweenAndWithinTheTables() throws Exception {
		Item a = new Item("a"), b = new Item("b"), c = new Item("c"), d = new Item("d");
		JFrame frame = new JFrame("copy");
		edt(() -> {
			panel = new PanelModelRowCopy();
			LinkedMap<String, String> columns = new LinkedMap<>();
			columns.put("name", "Name");
			columns.put("qty", "Qty");
			panel.setColumns(columns);
			panel.setEditableColumn(1);
			// "d" is given as the subset, so it shows only on the right, and the left table holds
			// a, b and c.
			panel.setData(new ArrayList<>(Arrays.asList(a, b, c, d)), new ArrayList<>(Arrays.asList(d)));
			panel.init();
			panel.addPropertyChangeListener("subset", e -> subset.add(e.getNewValue()));
			List<JTable> tables = new ArrayList<>();
			// Tables are collected in component order: the first is the left table and the second
			// the right one.
			collect(panel, tables);
			left = tables.get(0);
			right = tables.get(1);
			frame.add(panel);
			frame.pack();
			frame.setVisible(true);
		});
		assertEquals(List.of("a", "b", "c"), names(left));
		assertEquals(List.of("d"), names(right));

		edt(() -> {
			select(left, 1);
			// The selected "b" moves to the end of the right table.
			button(panel, "Move right").doClick();
		});
		assertEquals(List.of("a", "c"), names(left));
		assertEquals(List.of("d", "b"), names(right));
		edt(() -> {
			select(right, 0);
			button(panel, "Move left").doClick();
		});
		assertEquals(List.of("a", "c", "d"), names(left));
		assertEquals(List.of("b"), names(right));

		// Left is [a, c, d]. Top on row 2 gives [d, a, c]; Up on row 2 gives [d, c, a]; Down on
		// row 0 gives [c, d, a]; Bottom on row 0 gives [d, a, c].
		edt(() -> popup(left, 2, "Move top"));
		assertEquals(List.of("d", "a", "c"), names(left));
		edt(() -> popup(left, 2, "Move up"));
		assertEquals(List.of("d", "c", "a"), names(left));
		edt(() -> popup(left, 0, "Move down"));
		assertEquals(List.of("c", "d", "a"), names(left));
		edt(() -> popup(left, 0, "Move bottom"));
		assertEquals(List.of("d", "a", "c"), names(left));
		assertEquals(List.of(d, a, c), panel.getFullList());

		// the one editable column of the right table writes back to the bean
		edt(() -> right.setValueAt(7, 0, 1));
		assertEquals(7, b.getQty());

		// The left rows are appended after "b", in their current order.
		edt(() -> button(panel, "Move all right").doClick());
		assertEquals(List.of(), names(left));
		assertEquals(List.of("b", "d", "a", "c"), names(right));
		edt(() -> button(panel, "Move all left").doClick());
		assertEquals(List.of("b", "d", "a", "c"), names(left));
		assertEquals(List.of(), panel.getSubsetList());
		// One value for each of the four moves between tables; they match whether the right table
		// holds any row after each move.
		assertEquals(List.of(true, true, true, false), subset);
		edt(() -> frame.dispose());
	}

	@Test
	void reorderMovesOnlyTheSelectedBeanWithinItsList() throws Exception {
		Item a = new Item("a"), b = new Item("b"), c = new Item("c");
		JFrame frame = new JFrame("reorder");
		edt(() -> {
			panel = new PanelModelRowCopy();
			LinkedMap<String, String> columns = new LinkedMap<>();
			columns.put("name", "Name");
			panel.setColumns(columns);
			panel.setData(new ArrayList<>(Arrays.asList(a, b, c)), new ArrayList<>());
			panel.init();
			List<JTable> tables = new ArrayList<>();
			collect(panel, tables);
			left = tables.get(0);
			frame.add(panel);
			frame.pack();
			frame.setVisible(true);
		});
		// the popup opened below the rows, before any row was selected
		edt(() -> popup(left, 3, "Move top"));
		assertEquals(List.of(), panel.getSubsetList());
		// sorted descending, the first row shown is the last of the list
		edt(() -> {
			// Two toggles sort ascending and then descending, so view row 0 is "c", the last bean;
			// moving it down leaves the list unchanged.
			left.getRowSorter().toggleSortOrder(0);
			left.getRowSorter().toggleSortOrder(0);
			popup(left, 0, "Move down");
		});
		assertEquals(List.of(a, b, c), panel.getFullList());
		// a property change on the panel between the selection and the popup
		edt(() -> {
			// Under the descending sort, view row 1 is "b"; moving it to the top must still work
			// after setEnabled fires a property change in between.
			select(left, 1);
			panel.setEnabled(true);
			popup(left, 1, "Move top");
		});
		assertEquals(List.of(b, a, c), panel.getFullList());
		edt(() -> frame.dispose());
	}

	/**
	 * Depth-first in getComponents order; a JTable's own children are not searched.
	 */
	private static void collect(Component c, List<JTable> tables) {
		if (c instanceof JTable) {
			tables.add((JTable) c);
		} else if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				collect(child, tables);
			}
		}
	}
}
