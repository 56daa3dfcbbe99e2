/*
 * Builds a modal dialog owned by the master frame, with the message in a read-only wrapped text
 * area and Send and Close buttons. Send calls sendReport, which reads the configured address, puts
 * the title, message and stack trace into one mail and sends it through DCSJavaMail. The button
 * handler turns the outcome (true, false or an exception) into one of three message boxes. Nothing
 * is shown until showMe is called.
 */
package ie.galrirel.common;

import ie.galrirel.JData.Configuration;
import ie.galrirel.JData.Helper;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;

/**
 * Modal dialog showing an error; its "Send report" button e-mails the title,
 * message and stack trace through {@link DCSJavaMail} to the address in the
 * Configuration key "ErrorReportAddress".
 */
public class DlgErrorReported extends JDialog {
	private static final Logger log = Logger.getLogger("JData");

	private final String title;
	private final String message;
	private final Throwable error;

	public DlgErrorReported(String title, String message, Throwable error) {
		super(Helper.getMasterFrame(), title, true);
		this.title = title;
		// A null message becomes "", so the text area starts empty and the report prints an empty
		// Message line.
		this.message = message == null ? "" : message;
		this.error = error;

		JTextArea text = new JTextArea(this.message);
		text.setEditable(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		JScrollPane scroller = new JScrollPane(text);
		scroller.setPreferredSize(new Dimension(450, 150));
		scroller.setBorder(BorderFactory.createTitledBorder("An error has occurred"));

		// The button is final so the listener can disable it after a successful send, which stops
		// duplicate reports.
		final JButton btnSend = new JButton("Send report");
		btnSend.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The send blocks the event thread, so the wait cursor is set first; the finally
				// block restores it on every path, including failures.
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				try {
					if (sendReport(DlgErrorReported.this.title, DlgErrorReported.this.message, DlgErrorReported.this.error)) {
						btnSend.setEnabled(false);
						JOptionPane.showMessageDialog(DlgErrorReported.this, "The error report has been sent.", "Error report", JOptionPane.INFORMATION_MESSAGE);
					} else {
						JOptionPane.showMessageDialog(DlgErrorReported.this, "No address (ErrorReportAddress) is configured for error reports.", "Error report", JOptionPane.WARNING_MESSAGE);
					}
				} catch (Exception ex) {
					log.error("Cannot send the error report", ex);
					JOptionPane.showMessageDialog(DlgErrorReported.this, "The error report could not be sent.\n" + ex.getMessage(), "Error report", JOptionPane.ERROR_MESSAGE);
				} finally {
					setCursor(Cursor.getDefaultCursor());
				}
			}
		});
		JButton btnClose = new JButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnSend);
		buttons.add(btnClose);
		getContentPane().add(scroller, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Closing the window from its title bar disposes the dialog just as Close does.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/**
	 * Shows the dialog modally.
	 */
	public void showMe() {
		// pack runs first so the dialog has its size before it is centred. Because the dialog is
		// modal, setVisible returns only once it closes.
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	/**
	 * E-mails the error report to the Configuration "ErrorReportAddress".
	 * @return false when no address is configured
	 * @throws DCException if the mail cannot be sent
	 */
	static boolean sendReport(String title, String message, Throwable error) throws DCException {
		// An address of only spaces trims to "" and counts as unset, so nothing is sent.
		String address = Configuration.get("ErrorReportAddress").trim();
		if ("".equals(address)) {
			return false;
		}
		// With a null error the trace stays empty, and the body ends with the blank line after the
		// message.
		StringWriter trace = new StringWriter();
		if (error != null) {
			error.printStackTrace(new PrintWriter(trace));
		}
		// The same sender address is used as both From and the sender id.
		String from = DCSJavaMail.getFromEmail();
		DCSJavaMail mail = new DCSJavaMail();
		mail.setFrom(from);
		mail.setSenderID(from);
		mail.addTo(address);
		mail.setSubject("Error report: " + title);
		// For example, title "Save" and message "Disk full" give "Title: Save\nMessage: Disk
		// full\n\n" followed by the stack trace.
		mail.setText("Title: " + title + "\nMessage: " + (message == null ? "" : message) + "\n\n" + trace);
		mail.sendMail();
		// This line is reached only when sendMail returned without throwing.
		log.info("Error report sent to " + address);
		return true;
	}
}
