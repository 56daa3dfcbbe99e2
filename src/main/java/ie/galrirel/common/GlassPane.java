package ie.galrirel.common;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * A glass pane that, while visible, swallows mouse and key input to its frame
 * and optionally shows the wait cursor.
 */
public class GlassPane extends JComponent {

	private boolean waitCursor;
	private Component previousFocus = null;

	private GlassPane(boolean waitCursor) {
		this.waitCursor = waitCursor;
		setOpaque(false);
		MouseAdapter eater = new MouseAdapter() {
		};
		addMouseListener(eater);
		addMouseMotionListener(eater);
		addMouseWheelListener(eater);
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				e.consume();
			}

			public void keyReleased(KeyEvent e) {
				e.consume();
			}

			public void keyTyped(KeyEvent e) {
				e.consume();
			}
		});
		setFocusTraversalKeysEnabled(false);
		super.setVisible(false);
	}

	/**
	 * Installs a new glass pane on the frame and returns it.
	 * @param waitCursor show the wait cursor while the pane is visible
	 */
	public static GlassPane mount(JFrame top, boolean waitCursor) {
		GlassPane pane = new GlassPane(waitCursor);
		top.setGlassPane(pane);
		return pane;
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible == isVisible()) {
			return;
		}
		if (visible) {
			setCursor(waitCursor ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : null);
			previousFocus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		}
		super.setVisible(visible);
		if (visible) {
			setFocusable(true);
			requestFocusInWindow();
		} else {
			setFocusable(false);
			if (previousFocus != null) {
				previousFocus.requestFocusInWindow();
				previousFocus = null;
			}
		}
	}
}
