package ie.galrirel.common;

import ie.galrirel.JData.Configuration;
import ie.galrirel.JData.Helper;
import ie.galrirel.common.emailauthenticator.EmailAuthenticator;
import ie.galrirel.common.readinproperties.ReadInEmailProperties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 *	<p>
 *
 *
 *	A helper class that aids in the sending of emails
 */
public class DCSJavaMail {
	private static final Logger log = Logger.getLogger("JData");


	private javax.mail.Message msg;
	private MimeMultipart mp;

	private String ms_subject = "";
	private String ms_to = "";
	private String ms_cc = "";
	private String ms_bcc = "";
	private String ms_attachments = "";
	private String ms_senderid = "";
	private static String MIME_TYPE = "mixed";
	private static String fromEmailAddress;

	private static String hostIPAddress;
	private static int hostPortNumber;
	private static HashMap myInternalDomains = null;
	private static boolean logging = true;

	private static int maxRetrys = 5;
	private int resendTryCount = 0;

	static {
		// Host and port are read once, when the class loads. Later configuration changes are not
		// seen by new instances.
		autoSetup();
	}

	private Properties lpProps;

	protected DCSJavaMailError jmailError;	

	/**
	 * CONSTRUCTOR: Sends mail through the Mail host specified in Config.ini, or else in the DCSJavaMail ini file.
	 */
	public DCSJavaMail() {
		// A blank or whitespace-only config host falls back to the DCSJavaMail ini file. If no
		// file path is configured, the host becomes "".
		String lsHost = Configuration.get("MailHostName");
		boolean haveConfigDetails = true;
		
		if ("".equals(lsHost.trim())) {
			haveConfigDetails = false;
		}
		
		if (!haveConfigDetails) {
			log.debug("Using OLD DCSJavaMail ini files, rather than Config.ini for Email");
			String filePath = DCSProperties.getStringProperty("DCSJavaMail");
	
			if (filePath == null)
			{
				lsHost = "";
			}
			else
			{
				IniFileLoad ifl = new IniFileLoad(filePath);
				if(ifl.getObject("MailHostName:") == null)
					lsHost = "";
				else
					lsHost = ifl.getObject("MailHostName:").toString();
			
				ifl = null;	//gc
			}
		}
	
		log.info("Mail host being used is <" + lsHost + ">");
		createMailMessage( lsHost );
	}

	public static HashMap getInternalDomains()
	{
		// The first successful call fixes the set for the life of the class. Only setInternals
		// replaces it.
		if(myInternalDomains != null)
			return myInternalDomains;
		
		String emailDomains = null;
		StringTokenizer st = null;

		String configInternalDomains = Configuration.get("InternalDomains");
		if ("".equals(configInternalDomains)) {
			String filePath = DCSProperties.getStringProperty("DCSJavaMail");
	
			if (filePath == null)
			{
				emailDomains = null;
			}
			else
			{
				IniFileLoad inifile = new IniFileLoad(filePath);
				emailDomains = (String)inifile.getObject("InternalDomains:");
			}
		}
		else {
			emailDomains = configInternalDomains;
		}
		
		// An empty configured value is treated as no domains, giving an empty map.
		if ("".equals(emailDomains)) {
			emailDomains = null;
		}
		
		setInternals(emailDomains);
		return myInternalDomains;
	}
	
	public static void setInternals(String value)
	{
		// A new map is always installed, and it is empty for null. Domains are both key and value,
		// so duplicates collapse.
		myInternalDomains = new HashMap();
		if(value != null)
		{
			StringTokenizer st = new StringTokenizer(value,";");	//set is seperated by ;
				
			while(st.hasMoreTokens()){	
				String domain = st.nextToken();
				myInternalDomains.put(domain, domain);
			}
		}
	}

    /**
     * Retrieves the from email.
     *
     * First, go to config table or .ini file.
     * And if all fail, throws exception with text, "Please set up your operator's email address!"
     * @return
     */
    public static String getFromEmail()
    {
    	// The address is cached after the first lookup. setFromEmail replaces it directly.
    	if(fromEmailAddress != null)
    		return fromEmailAddress;
    	
		String configEmailAddr = Configuration.get("LocalEmailAddress").trim();
		if (!"".equals(configEmailAddr)) {
		    setFromEmail(configEmailAddr);
		    return fromEmailAddress;
		}

		log.debug("Using OLD DCSJavaMail ini files, rather than Config.ini for Email");
        String filePath = DCSProperties.getStringProperty("DCSJavaMail");
        if (filePath == null)
            setFromEmail("");
        else
        {
            IniFileLoad inifile = new IniFileLoad(filePath);
            setFromEmail((String)inifile.getObject("LocalEmailAddress:"));
        }
        
        if(fromEmailAddress == null || fromEmailAddress.isEmpty()) {
        	throw new ApplicationException("Please set up your operator's email address!");
        }
        
		return fromEmailAddress;
    }


	public static void setFromEmail(String value)
	{
		fromEmailAddress = value;		
	}

    private static void autoSetup()
    {
		String configHostIP = Configuration.get("MailHostName");
		// The ini file is consulted only when the config value is exactly empty, without trimming.
		if ("".equals(configHostIP)) {
			String filePath = DCSProperties.getStringProperty("DCSJavaMail");
	
			if (filePath == null)
			{
				hostIPAddress = null;
			}
			else
			{
				IniFileLoad inifile = new IniFileLoad(filePath);
				hostIPAddress = (String)inifile.getObject("MailHostName:");
			}
		}
		else {
			hostIPAddress = configHostIP;
		}
		
		if ("".equals(hostIPAddress)) {
			hostIPAddress = null;
		}				
		
		String configPortNumber = Configuration.get("MailPortNumber");
		if ("".equals(configPortNumber)) {
			// A port of -1 means unset. createMailMessage only writes mail.smtp.port when the port
			// is above -1.
			hostPortNumber = -1;
		}
		else {
		    try {
		        // For example, "587" gives 587. A non-numeric value such as "smtp" falls back to
		        // -1 with a warning.
		        hostPortNumber = Integer.valueOf(configPortNumber);
		    }
		    catch (NumberFormatException nfe) {
		        hostPortNumber = -1;
		        log.warn("Port Number [" + configPortNumber +"] Set in Config.ini but invalid Number");
		    }
		}
	
    }
    
	/**
	 * CONSTRUCTOR: Sends mail through the mail host specified by the input string.
	 */
	public DCSJavaMail(String asHostName)
	{
		createMailMessage( asHostName );
	}
	
	private void createMailMessage(String asMailHost, int portNumber) {
		 // These are the JVM-wide system properties, so host, port and charset written here are
		 // shared by every instance. The sent-mail log line reads mail.smtp.host back from them.
		 lpProps = System.getProperties();
 
		 //Set the mail host
		 lpProps.put("mail.smtp.host", asMailHost);	
		 
		if (portNumber > -1) {
			lpProps.put("mail.smtp.port", new Integer(portNumber) );
		}
		
		 //Sets the encoding to include all character sets.
		 lpProps.put("mail.mime.charset", "utf-8" );
		 
		 // This runs after host, port and charset are written and before the session is created
		 // from lpProps.
		 checkForSpecificEmailProperties();
		 //Initialize a new smtp session.
		 Session session = Session.getInstance(lpProps, new EmailAuthenticator());
		 session.setDebug(true);

		 //Create a new message shell
		 msg = new MimeMessage(session);
		 //Create the shell for multi-part messages
		 mp = new MimeMultipart( MIME_TYPE );
	 }

	public void checkForSpecificEmailProperties(){
		ReadInEmailProperties readInPropertiesFromClassPath = new ReadInEmailProperties();
		readInPropertiesFromClassPath.assignClassPathProperties();
		ReadInEmailProperties.displaySystemProperties();
	}
	
	private void createMailMessage(String asMailHost) {
		createMailMessage(asMailHost, hostPortNumber);
	}

	private void bodyPart(String asContent, String asEncodeType)
	{
		try
		{ 
             //Create this for one part of the multi part message
             //the message can have 1 or more bodyparts
			 BodyPart part = new MimeBodyPart();
			 part.setContent(asContent, asEncodeType);
		 
			 mp.addBodyPart( part );
		 }
		 catch(MessagingException mex)
		 {
			 //TODO: Figure out how to handle this.
			 mex.printStackTrace();
			 Exception ex = null;
			 if ((ex = mex.getNextException()) != null)
				 ex.printStackTrace();
		 }
	}

	private void bodyPart(String asContent)
	{
		try
		{ 
             //Create this for one part of the multi part message
             //the message can have 1 or more bodyparts
			 BodyPart part = new MimeBodyPart();
			 part.setText( asContent );
			 
			 mp.addBodyPart( part );
		 }
		 catch(MessagingException mex)
		 {
			 //TODO: Figure out how to handle this.
			 mex.printStackTrace();
			 Exception ex = null;
			 if ((ex = mex.getNextException()) != null)
				 ex.printStackTrace();
		 }
	}

	private void bodyPart(FileDataSource fds)
	{
		try
		{ 
             //Create this for one part of the multi part message
             //the message can have 1 or more bodyparts
			 BodyPart part = new MimeBodyPart();
 
			 part.setDataHandler(new DataHandler(fds));
			 part.setFileName( fds.getName() );
			 // The attachment list accumulates as "a.pdf; b.txt; " and is read by getAttachments
			 // and logMail.
			 ms_attachments +=  fds.getName() + "; ";
			 mp.addBodyPart( part );
		 }
		 catch(MessagingException mex)
		 {
			 //TODO: Figure out how to handle this.
			 mex.printStackTrace();
			 Exception ex = null;
			 if ((ex = mex.getNextException()) != null)
				 ex.printStackTrace();
		 }
	}

	private void bodyPartInline(FileDataSource fds)
	{
		try
		{
			//Create this for one part of the multi part message
			//the message can have 1 or more bodyparts
			MimeBodyPart part = new MimeBodyPart();

			// The Content-ID is the file length in angle brackets. A 20480-byte file gets
			// "<20480>", and the HTML must reference it as cid:20480.
			part.setHeader("Content-ID","<"+(new Long(fds.getFile().length())).toString()+">");
			part.setDisposition("inline");
			part.attachFile(fds.getFile());
			ms_attachments +=  fds.getName() + "; ";
			mp.addBodyPart( part );
		}
		catch(MessagingException mex)
		{
			//TODO: Figure out how to handle this.
			mex.printStackTrace();
			Exception ex = null;
			if ((ex = mex.getNextException()) != null)
				ex.printStackTrace();
		} catch (IOException ex) {
			java.util.logging.Logger.getLogger(DCSJavaMail.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	
	/**
	 *  Takes a String arguement that is passed to the JavaMail
	 *  FileDataSource path parameter.
	 *  @param asPathname String
	 */
	public void addAttachment(String asPathname)
	{
        // A null or empty path is ignored, and no part is added.
        if (asPathname == null || asPathname.isEmpty()) {
            return;
        }

        // The content type is forced to application/octet-stream whatever the file extension.
        FileDataSource fds = new FileDataSource(asPathname) {
            @Override
            public String getContentType() {
                return "application/octet-stream";
            }
        };
        
		bodyPart(fds);
	}

    /**
     *  Takes a String arguement that is passed to the JavaMail
     *  FileDataSource path parameter with Content-Id Header so attachment can be included inline in mail
     *  @param asPathname String
     */
	public void addAttachmentInline(String asPathname)
	{
        if (asPathname == null || asPathname.isEmpty()) {
            return;
        }

        // Every inline file is declared as image/jpeg regardless of its real type.
        FileDataSource fds = new FileDataSource(asPathname) {
            @Override
            public String getContentType() {
                return "image/jpeg";
            }
        };
        
		bodyPartInline(fds);
	}

    /**
     *  Takes an HTML file and will caste it into an HTML email
     *  @param asPathname String
     */
	public void embedHTMLFile(String asPathname)
	{
		// Line endings are normalised to "\n". A read failure is raised as RuntimeException rather
		// than being printed like other body errors.
		FileDataSource fds = new FileDataSource(asPathname);
		StringBuffer sb = new StringBuffer();
		try (BufferedReader htmlstream = new BufferedReader(new InputStreamReader( fds.getInputStream()))) {
		    String line = null;
		    while((line = htmlstream.readLine()) != null ) {
		        sb.append(line);
		        sb.append("\n");
		    }
		    
		} catch (IOException e) {
			throw new RuntimeException("Mail Message exception reading the HTML file <" + asPathname + ">", e);
		}
		
		bodyPart(sb.toString(), "text/html;charset=utf8");
	}

	/**
	 *	Will send this mail message.
	 *  Will log this mail message to dbcs database if message logging is switched on
	 *  using <code>
	 *  	DCSJavaMail.setLoggingState(true);
	 *  	</code>
	 *  @exception DCException
	 */
	public void sendMail()
	throws DCException
	{
	    // The counter is reset so each sendMail call gets a full retry budget. Recursive retries
	    // inside handleSendingEmail share it.
	    this.resendTryCount = 0;
		// Unless disabled in the configuration, send a blind copy to the from address
		if (CommonSystemConfiguration.disableBlindCopy() == false) {
			addBcc(getFromEmail());
		}
	    handleSendingEmail();
	}

	private void handleSendingEmail() throws DCException
	{
        this.resendTryCount++;
        
		try
		{
		    // Validation runs before setContent, so a message with no recipients or no sender id
		    // is never handed to Transport.
		    validateDetails();
			msg.setContent(mp);
			// saveChanges updates headers from the multipart content. The sent date is set
			// afterwards.
			msg.saveChanges();
			msg.setSentDate(new Date());
			try {
				Transport.send(msg);
			} catch (AuthenticationFailedException ex){
				log.error("Mail Message exception : " + ex);
				if(!this.isOauthUsed()) {
					throw new RuntimeException("Error sending mail.  " + ex.getMessage(), ex); 
				}
				this.handleResendTheEmail(); // once more
			}
			Address[] addresses = msg.getFrom();
			if (addresses.length > 0) {
				log.info("Mail Message sent from <" + addresses[0].toString() + "> to <" + msg.getAllRecipients()[0].toString() + "> SMTP " + System.getProperty("mail.smtp.host"));
			}
			else {
				log.info("Mail Message sent from <UNKNOWN> to " + System.getProperty("mail.smtp.host"));
			}
			//Log the email message to the dbcs database.
			try{
				// logging is static, so setLoggingState affects every instance.
				if(logging == true)
					this.logMail();
			}
			catch(DCException dce)
			{
				throw dce;//throw up any exceptions happening here.
			}
		}
		catch(MessagingException mex)
		{
		    // Only "Unknown SMTP host:" failures are retried. Each failed attempt below maxRetrys
		    // waits 10 s and recurses, so with 5 retries the user is asked after 5 attempts and 4
		    // waits, about 40 s. Answering Yes resets the counter and allows another 5 attempts.
		    // Any other messaging error is logged and rethrown as ApplicationException.
		    if (mex.getLocalizedMessage().startsWith("Unknown SMTP host:") == true) {
		        if (resendTryCount == maxRetrys) {
		            if (Helper.msgBoxYesNo(Helper.getMasterFrame(), "Email has failed to connect to email provider " + maxRetrys + " times. Do you wish to try again", "Failed to Connect to Email Provider") == JOptionPane.YES_OPTION) {
		                this.resendTryCount = 0;
		                handleSendingEmail();
		            }
		            else {
		                throw new ApplicationException("Error sending mail.\n" + mex.getLocalizedMessage());
		            }
		        }
		        else {
		            handleWait();
		            handleSendingEmail();
		        }
		    }
		    else {
		        log.error("Error sending email.", mex);
		        throw new ApplicationException("Error sending mail.\n" + mex.getLocalizedMessage());
		    }
		} catch(DCSJavaMailError jmErr) { 
			throw new RuntimeException("Error sending mail.  " + jmErr.getMessage(), jmErr);
		}

	}
	
	private boolean isOauthUsed() {
		// This matches only when the property is exactly "XOAUTH2". A list such as "XOAUTH2 PLAIN"
		// is not treated as OAuth.
		String authMechanisms = lpProps.getProperty("mail.smtp.auth.mechanisms");
		if(authMechanisms != null && authMechanisms.equals("XOAUTH2") ) {
			return true;
		}
		return false;
	}

	private void handleResendTheEmail() throws MessagingException {
		// The resend builds a fresh session with EmailAuthenticator(true). Only from, subject,
		// read receipt and TO/CC/BCC are copied. The same multipart body is reused rather than
		// rebuilt.
		Session session = Session.getInstance(lpProps, new EmailAuthenticator(true));
		session.setDebug(true);
		MimeMessage resendMsg = new MimeMessage(session);
		resendMsg.setFrom(msg.getFrom()[0]);
 		resendMsg.setSubject(msg.getSubject());
 		String[] readReceipt = msg.getHeader("Disposition-Notification-To");
 		if(readReceipt != null && readReceipt[0] != null) {
 			resendMsg.setHeader("Disposition-Notification-To", readReceipt[0]);
 		}
 		resendMsg.setRecipients(javax.mail.Message.RecipientType.TO, msg.getRecipients(javax.mail.Message.RecipientType.TO));
 		resendMsg.setRecipients(javax.mail.Message.RecipientType.CC, msg.getRecipients(javax.mail.Message.RecipientType.CC));
 		resendMsg.setRecipients(javax.mail.Message.RecipientType.BCC, msg.getRecipients(javax.mail.Message.RecipientType.BCC));
 		
		//**Get the original contents of the Original Mime Msg into a new Mime Msg
 		resendMsg.setContent(mp);
		
		resendMsg.saveChanges();
		resendMsg.setSentDate(new Date());
		
		Transport.send(resendMsg);
	}

	private void handleWait() {
        try {
            // The wait is 10000 ms, i.e. 10 s. An interrupt is only logged, and the retry proceeds
            // at once.
            Thread.sleep(10000);                 //1000 milliseconds is one second.
        } catch(InterruptedException ex) {
            log.error("Exception while attempting thread sleep");
        }
	}

	/**
	 * Checks that there is at least one Recipient and a sender id.
	 * 
	 * @throws DCSJavaMailError A recipient or sender id is missing.
	 */
	private void validateDetails() throws DCSJavaMailError {
		
		StringBuffer sbRecipients = new StringBuffer();
		StringBuffer sbSenderID = new StringBuffer();
		
		// One non-blank field among to, cc and bcc is enough to pass.
		sbRecipients.append( ms_to.trim() )
						  .append( ms_cc.trim() )
						  .append( ms_bcc.trim() );
		
		// Missing recipients throw ApplicationException directly. A missing sender id throws
		// DCSJavaMailError, which the caller wraps in RuntimeException.
		if ( sbRecipients.length() <= 0 )
			throw new ApplicationException("" + DCSJavaMailError.NO_RECIPIENTS.errorNumber() + " " 
											 + DCSJavaMailError.NO_RECIPIENTS.errorText() );
		
		sbSenderID.append( ms_senderid.trim() );
		
		if ( sbSenderID.length() <= 0 )
			throw new DCSJavaMailError( DCSJavaMailError.NO_SENDER_ID.errorNumber(), 
											  DCSJavaMailError.NO_SENDER_ID.errorText() );
		
		sbRecipients = null;
		sbSenderID = null;
	}
	
	/**
	 * Write the email message to the mail log in the dbcsDB.
	 * @throws DCException If there is a problem saving to the database.
	 */
	private void logMail() throws DCException
	{
        // Any Throwable from saving the log is only logged, so an already sent mail is not
        // reported as failed.
        try {
            DCSMailLog maillog = new DCSMailLog();
            maillog.setSenderId(ms_senderid);
            maillog.setTo(ms_to);
            maillog.setSubject(ms_subject);
            maillog.setCc(ms_cc);
            maillog.setBcc(ms_bcc);
            // If the ms_attachments > 255 chars,
            // save only the first 254 chars. in the maillog table.
            if ( ms_attachments.length() > 255 )
                ms_attachments = ms_attachments.substring(0, 254);
            maillog.setAttachments(ms_attachments );
            maillog.setTimestamp(new java.util.Date());
            maillog.save();
        } catch(Throwable e) {
            // prevent DCSJavaMail from failing if EmailLog cannot save to the table. 
            log.warn("Could not write a Mail Log", e);
        }
	}

	public void setFrom(String asFrom)
	{
		 try
		 {
			 // An invalid address is printed, not thrown, and the message keeps its previous from
			 // value.
			 msg.setFrom(new InternetAddress(asFrom));
		 }
		 catch(MessagingException mex)
		 {
			 //TODO: Figure out how to handle this.
			 mex.printStackTrace();
			 Exception ex = null;
			 if ((ex = mex.getNextException()) != null)
				 ex.printStackTrace();
		 }
	}

	public void setSubject(String asSubject)
	{
		 try
		 {
			 msg.setSubject(asSubject);
			 // The logged subject only changes when the message accepts the new subject.
			 ms_subject = asSubject;
		 }
		 catch(MessagingException mex)
		 {
			 //TODO: Figure out how to handle this.
			 mex.printStackTrace();
			 Exception ex = null;
			 if ((ex = mex.getNextException()) != null)
				 ex.printStackTrace();
		 }
	}

	public void setText(String asMessageBody)
	{
		// Each call adds another part; it does not replace earlier text.
		bodyPart(asMessageBody, "text/plain;charset=utf8");
	}
	
    /**
     * Sets the text body of the email in HTML format. 
     * 
     * asMessageBody may include "\n" carriage returns which will be transformed 
     * into HTML "<br />" in the following way
     * <li>"\r\n" replaced by "<br />"
     * <li>"\n" replaced by "<br />"
     */
    public void setTextHtml(String asMessageBody) {
        bodyPart(replaceCarriageReturnWithHtmlBR(asMessageBody), "text/html;charset=utf8");
    }

	/**
	 *  Replace carriage return characters with HTML break tag; "<br />"
	 * @param text
	 * @return new String with replacements made, or original if nothing 
     * to do.
	 */
	private String replaceCarriageReturnWithHtmlBR(String text) {
        // For example, "a\r\nb\nc" becomes "a<br />b<br />c". A lone "\r" is kept.
        return text.replaceAll("(\r\n|\n)", "<br />");
    }

	public void addTo(String asContactName)
	{
		ms_to += addRecipients(javax.mail.Message.RecipientType.TO, asContactName);
	}

	public void addCc(String asContactName)
	{
		ms_cc += addRecipients(javax.mail.Message.RecipientType.CC, asContactName);
	}

	public void addBcc(String asContactName)
	{
		ms_bcc += addRecipients(javax.mail.Message.RecipientType.BCC, asContactName);
	}

	/**
	 * Adds each address of a comma separated list as a recipient of the given type
	 * and returns them as a semicolon delimited list.
	 */
	private String addRecipients(javax.mail.Message.RecipientType typ, String contacts)
	{
	    String emailTo = contacts;
        String sentTo = "";
        
        // Blank input adds no recipient and contributes nothing to the logged list.
        if (emailTo.trim().length() == 0) {
            return "";
        }
        
		//Config.ini override setting
		if(Configuration.get("overrideToEmail").length() > 0) {
			emailTo = Configuration.get("overrideToEmail");
			log.warn("'To' email overwritten and redirected to ["+emailTo+"]");
		}

		try
	    {
	        // find the 'comma separated addresses' comma
			int loc = emailTo.indexOf(",");
			// Only a comma after position 0 splits the list. "a@x,b@y" adds two recipients and
			// returns "a@x; b@y; ". A leading comma ends the loop, so the whole remainder is
			// parsed as one address.
			while( loc > 0 ){
				String addr = emailTo.substring(0, loc);
				
				emailTo = emailTo.substring(loc+1, emailTo.length() );
				
				sentTo += addr + "; ";
				msg.addRecipient(typ, new InternetAddress(addr));
				
				//Update location
				loc = emailTo.indexOf(",");
			}
	        // deal with the last email address ie after loop is exited
            sentTo += emailTo+ "; ";
	        msg.addRecipient(typ, new InternetAddress(emailTo));
	    }
	    catch(MessagingException mex)
	    {
	        throw new RuntimeException("Mail Message exception adding recipient <" + contacts + ">", mex);
	    }
	    return sentTo;
	}

	public void setSenderID(String asID)
	{
		ms_senderid = asID;
	}

	/**
	 * Returns a semicolon delimited list of the attachments.
	 *
	 */
	public String getAttachments()
	{
		return ms_attachments;
	}
	
	/** 
	 * Set the email to request a read receipt from the recipient
	 * @param address
	 */
	public void setReadReceipt(String address) {
		try {
			// The address is wrapped in angle brackets. A resend copies only the first such
			// header.
			msg.addHeader("Disposition-Notification-To", "<"+address+">");
		} catch(MessagingException e) {
			throw new RuntimeException("Mail Message exception setting read recipt for <" + address + ">", e);
		}
	} 

	
    public static String getHostIPAddress() {
        return hostIPAddress;
    }

    public static void setLoggingState(boolean state) {
        logging = state;
    }

}
