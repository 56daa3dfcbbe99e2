package ie.galrirel.common;

import javax.swing.JInternalFrame;

/**
 * The project's base internal frame: with setCentreMe(true) it centres itself
 * on its desktop when it is added to it or shown.
 */
public class DCSInternalFrame extends JInternalFrame {

	private boolean centreMe = false;

	public DCSInternalFrame() {
		super();
	}

	public void setCentreMe(boolean centreMe) {
		this.centreMe = centreMe;
	}

	@Override
	public void addNotify() {
		super.addNotify();
		centre();
	}

	@Override
	public void setVisible(boolean b) {
		if (b) {
			centre();
		}
		super.setVisible(b);
	}

	private void centre() {
		if (centreMe && getParent() != null && getParent().getWidth() > 0) {
			DCSUtils.centreMe(getParent(), this);
		}
	}
}
