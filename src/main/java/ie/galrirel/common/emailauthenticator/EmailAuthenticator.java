package ie.galrirel.common.emailauthenticator;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

import org.apache.log4j.Logger;

/**
 * SMTP credentials from the System properties: mail.smtp.user with
 * mail.smtp.password, or with the access token in mail.smtp.oauth.token when
 * mail.smtp.auth.mechanisms is XOAUTH2. They are read on each request, so a
 * token renewed in the System properties is used on a resend.
 */
public class EmailAuthenticator extends Authenticator {
	private static final Logger log = Logger.getLogger("JData");

	private boolean resend;

	public EmailAuthenticator() {
		this(false);
	}

	/**
	 * @param resend true when authenticating the resend after a failed authentication
	 */
	public EmailAuthenticator(boolean resend) {
		this.resend = resend;
	}

	protected PasswordAuthentication getPasswordAuthentication() {
		String user = System.getProperty("mail.smtp.user");
		if (user == null) {
			return null;
		}
		if ("XOAUTH2".equals(System.getProperty("mail.smtp.auth.mechanisms"))) {
			if (resend) {
				log.info("Authenticating the resend with the current OAuth token");
			}
			return new PasswordAuthentication(user, System.getProperty("mail.smtp.oauth.token", ""));
		}
		return new PasswordAuthentication(user, System.getProperty("mail.smtp.password", ""));
	}
}
