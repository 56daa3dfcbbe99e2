package ie.galrirel.common;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * Shows a popup menu over a table on the popup trigger, after selecting the row under the pointer.
 */
public class Popup extends MouseAdapter {

	private JTable table;
	private JPopupMenu menu;

	public Popup(JTable table, JPopupMenu menu) {
		this.table = table;
		this.menu = menu;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		showPopup(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		showPopup(e);
	}

	private void showPopup(MouseEvent e) {
		if (!e.isPopupTrigger()) {
			return;
		}
		int row = table.rowAtPoint(e.getPoint());
		if (row > -1) {
			table.setRowSelectionInterval(row, row);
		}
		menu.show(table, e.getX(), e.getY());
	}
}
