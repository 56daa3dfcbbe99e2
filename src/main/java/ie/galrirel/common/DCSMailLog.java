package ie.galrirel.common;

import java.sql.Timestamp;

/**
 * One row of the "maillog" table: a record of a mail sent by {@link DCSJavaMail}.
 * Columns: id (serial), sender_id, to_address, cc_address, bcc_address,
 * subject, attachments, timestamp_sent. See sql/maillog-*.sql.
 */
public class DCSMailLog extends DBTable {

	public DCSMailLog() {
		super();
		setAutoCol("id");
		// 0 makes Informix and MySQL generate the serial; Postgres skips the auto column
		setInteger("id", 0);
	}

	protected void setTableName() {
		tableName = "maillog";
	}

	public void setSenderId(String senderId) {
		setString("sender_id", senderId);
	}

	public void setTo(String to) {
		setString("to_address", to);
	}

	public void setCc(String cc) {
		setString("cc_address", cc);
	}

	public void setBcc(String bcc) {
		setString("bcc_address", bcc);
	}

	public void setSubject(String subject) {
		setString("subject", subject);
	}

	public void setAttachments(String attachments) {
		setString("attachments", attachments);
	}

	public void setTimestamp(java.util.Date sent) {
		setColumn("timestamp_sent", sent == null ? null : new Timestamp(sent.getTime()));
	}

	/**
	 * Inserts this row into maillog.
	 */
	public void save() throws DCException {
		insert();
	}
}
