package ie.galrirel.beans;

import java.awt.FlowLayout;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Bottom panel with "OK", which runs the given action, and "Cancel", which closes the frame like CloseButton.
 */
public class OkCancelPanel extends JPanel {

	public OkCancelPanel(Action okAction) {
		super(new FlowLayout());
		JButton ok = new JButton(okAction);
		ok.setText("OK");
		CloseButton cancel = new CloseButton();
		cancel.setText("Cancel");
		add(ok);
		add(cancel);
	}
}
