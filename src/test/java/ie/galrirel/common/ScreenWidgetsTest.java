package ie.galrirel.common;

import static ie.galrirel.common.ScreenDialogs.edt;
import static ie.galrirel.common.ScreenDialogs.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ie.galrirel.common.text.SmartTextField;

import java.awt.Point;
import java.awt.event.KeyEvent;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class ScreenWidgetsTest {

	public static class Person {
		private String name;

		Person(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/** Digits only, three at most. */
	static class CodeField extends SmartTextField {
		CodeField() {
			super("", 3);
		}

		protected boolean isValidCharacter(char c) {
			// Backspace is accepted as a character so that deleting is not refused.
			return Character.isDigit(c) || c == KeyEvent.VK_BACK_SPACE;
		}

		protected boolean isValidString(String s) {
			// For "12a34": 'a' fails isValidCharacter, and '4' would make "1234", longer than 3,
			// so "123" is left.
			return s.length() <= 3;
		}

		protected void postProcessing() {
		}
	}

	@Test
	void pleaseWaitShowsItsProgressCentred() throws Exception {
		JFrame frame = new JFrame("wait");
		JDesktopPane desktop = new JDesktopPane();
		PleaseWait[] wait = new PleaseWait[1];
		edt(() -> {
			frame.setContentPane(desktop);
			frame.setSize(600, 400);
			frame.setVisible(true);
			wait[0] = new PleaseWait("Loading");
			desktop.add(wait[0]);
			wait[0].displayProgress();
			wait[0].setValue(40);
		});
		JProgressBar bar = find(wait[0], JProgressBar.class);
		assertTrue(wait[0].isShowing());
		assertEquals("Loading", wait[0].getTitle());
		assertEquals(40, bar.getValue());
		assertEquals("40%", bar.getString());
		// PleaseWait is centred in the desktop as a 200 × 60 box.
		assertEquals(new Point((desktop.getWidth() - 200) / 2, (desktop.getHeight() - 60) / 2), wait[0].getLocation());
		// true gives an indeterminate bar; the dialog need not be shown for that.
		assertTrue(find(new PleaseWait("Searching", true), JProgressBar.class).isIndeterminate());
		edt(() -> frame.dispose());
	}

	@Test
	void beanRenderersShowTheNamedProperty() {
		BeanComboRenderer combo = new BeanComboRenderer(Person.class, "name");
		JLabel item = (JLabel) combo.getListCellRendererComponent(new JList<>(), new Person("Mary"), 0, false, false);
		assertEquals("Mary", item.getText());
		item = (JLabel) combo.getListCellRendererComponent(new JList<>(), new Person(null), 0, false, false);
		// A null property is shown as one space, not as empty text.
		assertEquals(" ", item.getText());

		BeanTableCellRenderer cell = new BeanTableCellRenderer(Person.class, "name", "-");
		JLabel shown = (JLabel) cell.getTableCellRendererComponent(new JTable(), new Person("Tom"), false, false, 0, 0);
		assertEquals("Tom", shown.getText());
		shown = (JLabel) cell.getTableCellRendererComponent(new JTable(), "not a person", false, false, 0, 0);
		// A value that is not a Person shows the fallback text given as the third argument.
		assertEquals("-", shown.getText());
	}

	@Test
	void smartTextFieldRefusesWhatItsRuleRejects() throws Exception {
		CodeField field = new CodeField();
		edt(() -> {
			for (char c : "12a34".toCharArray()) {
				// KEY_TYPED events carry VK_UNDEFINED as their key code, the way typed characters
				// arrive; they are sent on the EDT.
				field.processKeyEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
			}
		});
		assertEquals("123", field.getText());
	}
}
