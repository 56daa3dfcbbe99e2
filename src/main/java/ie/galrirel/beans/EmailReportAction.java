package ie.galrirel.beans;

import ie.galrirel.common.DCSReportJfree8;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDesktopPane;

/**
 * E-mails the report as a PDF through the mail dialog, to the address (and
 * with the subject) set by setEmailDefaults or an "email_address" property change.
 */
public class EmailReportAction extends ReportAction implements PropertyChangeListener {

	private String address = null;
	private String subject = null;

	public EmailReportAction(Reportable reportable) {
		super(reportable);
		describe("EMail Report", "/toolbarButtonGraphics/general/SendMail16.gif", "E-mail");
	}

	public void setEmailDefaults(String address, String subject) {
		this.address = address;
		this.subject = subject;
	}

	public void propertyChange(PropertyChangeEvent event) {
		if ("email_address".equals(event.getPropertyName())) {
			address = (String) event.getNewValue();
		}
	}

	@Override
	protected void run(DCSReportJfree8 report, Component parent) {
		if (subject != null) {
			report.setEmailDefaults(address, subject);
		} else if (address != null) {
			report.setToAddress(address);
		}
		report.sendByEmail((JDesktopPane) null);
	}
}
