package ie.galrirel.beans;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

/**
 * "Close" button that closes the frame it sits in: it calls close() on the
 * enclosing Closable, then disposes the enclosing internal frame (or window).
 */
public class CloseButton extends JButton {

	public CloseButton() {
		super("Close");
		setMnemonic('C');
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeFrameOf(CloseButton.this);
			}
		});
	}

	static void closeFrameOf(Component c) {
		Closable closable = (Closable) SwingUtilities.getAncestorOfClass(Closable.class, c);
		if (closable != null) {
			closable.close();
		}
		JInternalFrame frame = (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, c);
		if (frame != null) {
			frame.dispose();
		} else {
			Window window = SwingUtilities.getWindowAncestor(c);
			if (window != null) {
				window.dispose();
			}
		}
	}
}
