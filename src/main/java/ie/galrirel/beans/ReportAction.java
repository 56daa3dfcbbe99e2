package ie.galrirel.beans;

import ie.galrirel.JData.Helper;
import ie.galrirel.common.DCSReportJfree8;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

/**
 * Toolbar action run on the report of a Reportable. With no report it says
 * so; errors are shown and logged through Helper.errorMessageLogged.
 */
public abstract class ReportAction extends AbstractAction {

	private Reportable reportable;

	public ReportAction(Reportable reportable) {
		this.reportable = reportable;
	}

	public void setReportable(Reportable reportable) {
		this.reportable = reportable;
	}

	/**
	 * Sets the name, the icon (a classpath resource) and the tooltip the toolbar button shows.
	 */
	protected void describe(String name, String icon, String tooltip) {
		putValue(NAME, name);
		putValue(SMALL_ICON, new ImageIcon(getClass().getResource(icon)));
		putValue(SHORT_DESCRIPTION, tooltip);
	}

	public void actionPerformed(ActionEvent e) {
		Component parent = e != null && e.getSource() instanceof Component ? (Component) e.getSource() : Helper.getMasterFrame();
		try {
			DCSReportJfree8 report = reportable == null ? null : reportable.getReport();
			if (report == null) {
				Helper.msgBoxI(parent, "Nothing to report", (String) getValue(NAME));
				return;
			}
			run(report, parent);
		} catch (RuntimeException ex) {
			Helper.errorMessageLogged(parent, ex, (String) getValue(NAME));
		}
	}

	/**
	 * Does the action's work on the report.
	 */
	protected abstract void run(DCSReportJfree8 report, Component parent);
}
