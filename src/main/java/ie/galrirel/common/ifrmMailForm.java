/*
 * Shows a modal-capable Swing dialog in which an operator writes an email and sends it through
 * DCSJavaMail. The constructor builds the widgets and reads the sender address, host and
 * return-receipt settings from static configuration. Callers then fill the fields through the
 * setters and show the dialog. The Send button (or Enter) runs handleSendingEmail, which calls
 * validateAndSend. validateAndSend parses the To and Cc text into addresses, builds a fresh
 * DCSJavaMail, sends it and records success in mailProcess and mailsent. Several protected or
 * public handle methods are empty here, so a subclass can supply contact and template behaviour.
 */
package ie.galrirel.common;

import ie.galrirel.JData.Configuration;
import ie.galrirel.JData.Helper;
import ie.galrirel.JData.WrappedException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.mail.internet.AddressException;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * This frame allow mail to be sent from DCS system.
 */
public class ifrmMailForm extends JDialog
{
		private static Logger log = Logger.getLogger( "JData" );
		/**
		 * Replaced by a new DCSJavaMail at the start of each validateAndSend call, so recipients
		 * added during a failed attempt are not reused on the next one.
		 */
		private DCSJavaMail mail = new DCSJavaMail();
		/**
		 * Becomes true only after sendMail returns without throwing. Once true, validateAndSend
		 * returns false at once, so a dialog sends at most one message.
		 */
		private boolean mailProcess = false;
		/**
		 * Set by handleSendingEmail after a successful send. Callers read it through getMailSent
		 * once a modal dialog has returned from setVisible(true).
		 */
		protected boolean mailsent = false;
		private boolean internal = true;
		/**
		 * Kept outside the UI and passed as one string to addBcc; unlike To and Cc it is not split
		 * on the separators.
		 */
		private String blindCopy = new String();
		private String emailReturnReceipt = new String();
		
		/**
		 * Only written by setToAddress, which also copies it into txtTo; later edits in the To
		 * field are not reflected here.
		 */
		private String toAddress;
		
  		/**
  		 * Holds a list of selected attachments
  		 */
		private List myAttachments = new Vector();
		

		
		/**
		 * The characters used to seperate email addresses ,and ; 

		 */
	private static final String ADDRESS_SEPARATER = ",;";


  	/**
  	 * Creates new form ifrmMailForm 
  	 */
  	public ifrmMailForm(Frame parent, boolean modal)
  	{  	
  		// initComponents must run before setupReturnReceipt and the default-button call, because
  		// both use widgets that initComponents creates.
  		super(parent, modal);
  		
        initComponents();
        setupReturnReceipt();
 
        // Makes Enter in any field trigger btnSend, so Enter goes through the same send path as a
        // click.
        getRootPane().setDefaultButton(btnSend);
 
    	// The sender and host checks are independent, so both warnings can appear. Either one
    	// disables Send, leaving the dialog open for editing but unable to send.
    	if (DCSJavaMail.getFromEmail()==null)
	{
		Helper.msgBoxI(this,"No Operator Email address has been set up.", "Warning");
		btnSend.setEnabled(false);
	}	
	
	if (DCSJavaMail.getHostIPAddress()==null)
	{
		Helper.msgBoxI(this,"No Host IP set up.", "Warning");
		btnSend.setEnabled(false);
	}	 

	// The From field is filled from the same static value checked above; initComponents makes it
	// read-only.
	txtFrom.setText(DCSJavaMail.getFromEmail());
	txtTo.setText("");
	txtCC.setText("");
	// The contact, template and docket widgets start hidden. Callers reveal them through the
	// getters, setCboToVisible or setBtnNewContactVisible.
	cboTo.setVisible(false);
	btnNewContact.setVisible(false);
	chkIncludeAssociatedDockets.setVisible(false);
	lblTemplate.setVisible(false);
	cboTemplate.setVisible(false);
	btnNewTemplate.setVisible(false);
    }
    
    /**
     * The getters expose widgets that the constructor hid, so an outside caller can show them or
     * attach listeners.
     */
    public JCheckBox getChkIncludeAssociatedDockets()
    {
		return chkIncludeAssociatedDockets;
	}

	public JComboBox getCboTemplate()
    {
		return cboTemplate;
	}

	public JButton getBtnNewTemplate()
    {
		return btnNewTemplate;
	}

	public JLabel getLblTemplate()
    {
		return lblTemplate;
	}    
    
    /**
     * Simplest constructor for popping up the mail form
     * @param to
     */
    public ifrmMailForm(String to)
    {
    	// Uses the master frame as owner and always makes the dialog modal.
    	this(Helper.getMasterFrame(), true);
	// Runs after the main constructor has cleared txtTo, so the given address is what the user
	// sees.
	setToAddress(to);    	
    }
    
    /**
     * Decides from the emailReturnReceipt setting whether the receipt checkbox is shown and
     * whether it starts ticked.
     */
    private void setupReturnReceipt()
    {
	    	String emailReturnReceipt = new String();
	    	String returnReceiptVisible = new String();
		// Hidden and unticked by default, so any setting other than YES or NO leaves receipts off
		// and the choice invisible.
		chkReturnReceipt.setVisible(false);
	    	chkReturnReceipt.setSelected(false);
	    	emailReturnReceipt = Configuration.get("emailReturnReceipt"); 
	    	// The comparison uppercases the setting, so "yes", "Yes" and "YES" all show the box
	    	// ticked. "no" in any case shows it unticked.
	    	if (emailReturnReceipt.toUpperCase().equals("YES"))
	    	{
	    		chkReturnReceipt.setVisible(true);
	    		chkReturnReceipt.setSelected(true);
	    		
	    	}  	
	    	else
	    	{
			if (emailReturnReceipt.toUpperCase().equals("NO"))
		    	{
		    		chkReturnReceipt.setVisible(true);
	    			chkReturnReceipt.setSelected(false);
		    	}  
		}
		
	   	if (returnReceiptVisible.toUpperCase().equals("YES"))
	    	{
	    		chkReturnReceipt.setVisible(true);
	    		
	    	}
	    	else
	    	{
	    		if (returnReceiptVisible.toUpperCase().equals("NO"))
		    	{
		    		chkReturnReceipt.setVisible(false);
		    	}

	    	}
    }
    
    /**
     * Stays false if the user closes the dialog without sending, or if sending threw.
     */
    public boolean getMailSent()
    {
    	return mailsent;
    }

	/**
	 * Takes a string of email addresses, parses the string, optionally verifies that the
	 * domain is one of the internal domains, then returns an array of addresses.
	 *
	 * @param addresses The list of addresses we want to parse
	 * @param validateInternal Whether each domain must be an internal domain
	 * @return An array of String objects representing all the addresses in the list 
	 * @throws AddressException Thrown if any of the addresses are invalid, or if no addresses
	 * were entered.
	 */	
	private String[] getRecipientAddresses( String addresses, boolean validateInternal) throws AddressException
	{
		// Initial capacity 0, growing by one element at a time; the final size equals the number
		// of accepted addresses.
		Vector addressVector = new Vector(0, 1);
		
		// Make sure that the user has entered addresses
		if( txtTo.getText().trim().length() == 0 )
			throw new AddressException("You must specify who to send the mail to");
		
		// Parse the addresses, throw if they domain is invalid
		int domainIndex;
		StringTokenizer addressTokenizer = new StringTokenizer(addresses, ADDRESS_SEPARATER);
		while( addressTokenizer.hasMoreTokens() )
		{
			String currentAddress = addressTokenizer.nextToken();
			
			if( (domainIndex = currentAddress.indexOf('@')) == -1 )
				throw new AddressException(currentAddress + " is not a properly formatted email address");

			// Skip the internal check when just validating.
			if (validateInternal)
			{
					// Get the domain
					String domain = currentAddress.substring(domainIndex+1);
		
					// Check to see that it's OK
					if( !DCSJavaMail.getInternalDomains().containsKey(domain) )
						throw new AddressException("You are not permitted to send to the domain : " + domain);
			}
			
			// Only reached when the address passed every check; one bad address throws and
			// discards all addresses parsed so far.
			addressVector.add(currentAddress);
		}
		
		// Turn the vector containing the addresses into an array
		String[] result = new String[addressVector.size()];
		// Fills the pre-sized array in the Vector's order, which matches the order typed by the
		// user.
		addressVector.toArray(result);
		return result;
	}
	
    /**
     * Flags whether the mail interface is used for internal mail.
     * @param flag
     */
    public void setInternal(boolean flag)
    {
      // Stored and returned by isInternal; validateAndSend itself passes false for the
      // internal-domain check on both To and Cc.
      internal=flag;
    }
    
    public boolean isInternal()
    {
    	return internal;
    }
    
  /** 
   * Sets the to address
   */
  public void setTo(String as_To)
  {
     // Only changes the visible To text; toAddress keeps its old value, unlike setToAddress.
     txtTo.setText(as_To);
  }      
    
    /** 
   * Sets the courtesy copy address.
   */
  public void setCC(String as_CC)
  {
        txtCC.setText(as_CC);
  }
  
   /** 
   * Sets the blind copy address.
   * Note - Blind copy not seen by recipient !
   */
   public void setBC(String as_BC)
   {  
        // Replaces any earlier blind-copy value rather than adding to it.
        blindCopy=as_BC;	
   }
    
  /**
   * Adds an attachment to the email.
   * Attachments are shown separated with a ";".
   */
  public void addAttachment( String attach )
  {
    // Appends the name both to the list and to the display. Adding "a.pdf" then "b.doc" to an
    // empty field gives "a.pdf; " and then "a.pdf; \nb.doc; ".
    myAttachments.add( attach );
    
	if (myAttachments.size() > 1 )
		txtAttachment.setText( txtAttachment.getText() + "\n");
 
	txtAttachment.setText( txtAttachment.getText() + attach  +"; ");
  }
 
  public void setAttachment(String attach)
  {
  	// Delegates to addAttachment, so repeated calls accumulate attachments rather than replacing
  	// the previous one.
  	addAttachment( attach );
  }


  /** 
   * Sets text of a subject line
   * The subject line is editable 
   * as standard
   */
  public void setSubject(String subject)
  {
  	txtSubject.setText( subject );
  }
  
  
  /** 
   * sets an Optional message
   */
  public void setText(String body)
  {
    txtBody.setText(body);
  }
  
  /**
   * Gets and validates the fields
   * and sends off a mail message.
   * Returns false if a mail has already been sent.
   */
	public boolean validateAndSend()
	{
		// A second call after a successful send does nothing and returns false, so
		// handleSendingEmail does not hide the dialog again or reset mailsent.
		if (mailProcess)
			return false;
			
		// Set the recipients and message body
		try
		{
			// Starting from a new object means a retry after an address error does not duplicate
			// recipients added before the exception.
			mail = new DCSJavaMail();
			mail.setFrom( txtFrom.getText());
			// The read-only From text serves as both the From header and the sender id.
			mail.setSenderID( txtFrom.getText());
			mail.setSubject( txtSubject.getText() );
			
			if (chkReturnReceipt.isSelected())
			{
				// Read receipts go back to the same From address; the box can only be ticked when
				// setupReturnReceipt made it visible.
				mail.setReadReceipt(txtFrom.getText());
			}
			
			// To:
			String[] toAddresses = getRecipientAddresses( txtTo.getText(), false );
			// An empty To field throws AddressException from getRecipientAddresses before anything
			// is added, so the mail is never sent without a To recipient.
			for( int i=0; i<toAddresses.length; ++i )
				mail.addTo(toAddresses[i]);

			// Cc:
			String[] ccAddresses = getRecipientAddresses( txtCC.getText(), false );
			// The emptiness check inside getRecipientAddresses reads txtTo, so an empty Cc field
			// produces an empty array and adds no Cc recipients.
			for( int i=0; i<ccAddresses.length; ++i )
				mail.addCc(ccAddresses[i]);
			
   			// Added on every send, even when setBC was never called and blindCopy is still empty.
   			mail.addBcc(blindCopy);
			mail.setText( txtBody.getText() );
			 
			// Add the attachments
			for( int i=0; i<myAttachments.size(); ++i )
				mail.addAttachment( (String)myAttachments.get(i) );
				
			// Send the mail
			mail.sendMail();
		}
		catch( AddressException ae )
		{
			// AddressException and DCException are rethrown wrapped in WrappedException, which the
			// method does not declare. mailProcess stays false, so the user can correct the fields
			// and press Send again.
			throw new WrappedException(ae);
		}
		catch( DCException d )
		{
			throw new WrappedException(d);
		}

		// Return true if successful;
		mailProcess = true;
		// Reached only when sendMail returned normally; this is the only path that sets
		// mailProcess.
		return true;
	}
	
	/**
	 * Returns the toaddress
	 */
	public String getToAddress() {
		// Returns the last value given to setToAddress, or null if it was never called.
		return toAddress;
	}
	/**
	 * Sets the toAddress
	 */
	public void setToAddress(String toAddress) {
		// Sets both the stored value and the To field, so getToAddress and the field agree until
		// the user edits the field.
		this.toAddress = toAddress;
		txtTo.setText(toAddress);
	}


    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        // Creates all widgets first and then places them with GridBagLayout. Fields that other
        // methods use (txtTo, btnSend, chkReturnReceipt and so on) are assigned here, so no other
        // method may run before this.
        panelMailTo = new JPanel();
        txtTo = new JTextField();
        txtCC = new JTextField();
        txtSubject = new JTextField();
        lblSubject = new JLabel();
        lblFrom = new JLabel();
        txtFrom = new JTextField();
        lblTo = new JLabel();
        lblCC = new JLabel();
        cboTo = new JComboBox();
        btnNewContact = new JButton();
        cboTemplate = new JComboBox();
        lblTemplate = new JLabel();
        btnNewTemplate = new JButton();
        panelMailMessage = new JPanel();
        srlMessage = new JScrollPane();
        txtBody = new JTextArea();
        panelAttachments = new JPanel();
        txtAttachment = new JTextField();
        panelHeader = new JPanel();
        tbrOptions = new JToolBar();
        btnSend = new JButton();
        panelReturnReceipt = new JPanel();
        chkReturnReceipt = new JCheckBox();
        chkIncludeAssociatedDockets = new JCheckBox();

        setTitle("Send Mail");
        getContentPane().setLayout(new GridBagLayout());

        // The address panel gets a fixed preferred height of 120, and the message panel below it
        // gets 200; pack sizes the dialog from these.
        panelMailTo.setMinimumSize(new Dimension(78, 100));
        panelMailTo.setPreferredSize(new Dimension(400, 120));
        panelMailTo.setLayout(new GridBagLayout());

        // The To and Cc fields sit in column 1, rows 1 and 2, beside their labels in column 0.
        txtTo.setFont(new Font("Dialog", Font.PLAIN, 11));
        txtTo.setPreferredSize(new Dimension(300, 20));
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        panelMailTo.add(txtTo, gridBagConstraints1);

        txtCC.setFont(new Font("Dialog", Font.PLAIN, 11));
        txtCC.setPreferredSize(new Dimension(300, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        panelMailTo.add(txtCC, gridBagConstraints1);

        txtSubject.setFont(new Font("Dialog", Font.PLAIN, 11));
        // Starts as a single space, so a subject that is never set is sent as " " rather than an
        // empty string.
        txtSubject.setText(" ");
        txtSubject.setPreferredSize(new Dimension(350, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 0.9;
        panelMailTo.add(txtSubject, gridBagConstraints1);

        lblSubject.setFont(new Font("Dialog", Font.PLAIN, 11));
        lblSubject.setText("Subject:");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(1, 1, 1, 1);
        panelMailTo.add(lblSubject, gridBagConstraints1);

        lblFrom.setFont(new Font("Dialog", Font.PLAIN, 11));
        lblFrom.setText("From :");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(1, 1, 1, 1);
        panelMailTo.add(lblFrom, gridBagConstraints1);

        // Read-only with a pale yellow background, marking it as filled in by the program; the
        // same styling is used for the attachment field.
        txtFrom.setEditable(false);
        txtFrom.setBackground(new Color(255, 255, 204));
        txtFrom.setFont(new Font("Dialog", Font.PLAIN, 11));
        txtFrom.setText(" ");
        txtFrom.setPreferredSize(new Dimension(350, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 0.9;
        panelMailTo.add(txtFrom, gridBagConstraints1);

        lblTo.setFont(new Font("Dialog", Font.PLAIN, 11));
        lblTo.setText("To:");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(1, 1, 1, 1);
        panelMailTo.add(lblTo, gridBagConstraints1);

        lblCC.setFont(new Font("Dialog", Font.PLAIN, 11));
        lblCC.setText("Cc:");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(1, 1, 1, 1);
        panelMailTo.add(lblCC, gridBagConstraints1);

        // Editable so the user can type an address that is not in the model; its listeners go to
        // the handle methods below.
        cboTo.setEditable(true);
        cboTo.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent evt)
            {
                cboToItemStateChanged(evt);
            }
        });
        cboTo.addPropertyChangeListener(new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                cboToPropertyChange(evt);
            }
        });
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        // Occupies the same cell (1,1) as txtTo. setCboToVisible shows exactly one of the two, so
        // they do not appear side by side.
        panelMailTo.add(cboTo, gridBagConstraints1);

        // Icons load from the classpath. If the resource is missing, getResource returns null and
        // building the ImageIcon fails, which breaks construction of the dialog.
        btnNewContact.setIcon(new ImageIcon(getClass().getResource("/ie/galrirel/icons/16x16/shadow/document_new.png")));
        btnNewContact.setToolTipText("Create a new Contact");
        btnNewContact.setMargin(new Insets(2, 2, 2, 2));
        btnNewContact.setMaximumSize(new Dimension(40, 20));
        btnNewContact.setMinimumSize(new Dimension(25, 20));
        btnNewContact.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                btnNewContactActionPerformed(evt);
            }
        });
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        panelMailTo.add(btnNewContact, gridBagConstraints1);

        // A fixed four-item model; the constructor hides the combo and subclasses can replace the
        // model through getCboTemplate.
        cboTemplate.setModel(new DefaultComboBoxModel(new String[] {
            "Item 1", "Item 2", "Item 3", "Item 4"
        }));
        cboTemplate.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                cboTemplateActionPerformed(evt);
            }
        });
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        panelMailTo.add(cboTemplate, gridBagConstraints1);

        lblTemplate.setText("Template :");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 4;
        panelMailTo.add(lblTemplate, gridBagConstraints1);

        btnNewTemplate.setIcon(new ImageIcon(getClass().getResource("/ie/galrirel/icons/16x16/shadow/document_new.png")));
        btnNewTemplate.setToolTipText("Create a new Contact");
        btnNewTemplate.setMargin(new Insets(2, 2, 2, 2));
        btnNewTemplate.setMaximumSize(new Dimension(40, 20));
        btnNewTemplate.setMinimumSize(new Dimension(25, 20));
        btnNewTemplate.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                btnNewTemplateActionPerformed(evt);
            }
        });
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        panelMailTo.add(btnNewTemplate, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.insets = new Insets(0, 4, 0, 4);
        // The address panel stretches across the width of the content pane and shares vertical
        // growth with the message panel.
        getContentPane().add(panelMailTo, gridBagConstraints1);

        panelMailMessage.setPreferredSize(new Dimension(400, 200));
        panelMailMessage.setLayout(new GridBagLayout());

        srlMessage.setFont(new Font("Dialog", Font.PLAIN, 11));
        srlMessage.setMinimumSize(new Dimension(380, 120));
        srlMessage.setPreferredSize(new Dimension(380, 170));
        txtBody.setFont(new Font("Dialog", Font.PLAIN, 11));
        // The text area sits inside the scroll pane, so long bodies scroll instead of growing the
        // dialog.
        srlMessage.setViewportView(txtBody);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
        panelMailMessage.add(srlMessage, gridBagConstraints1);

        panelAttachments.setBorder(BorderFactory.createTitledBorder("Attachments"));
        panelAttachments.setLayout(new GridBagLayout());

        txtAttachment.setEditable(false);
        txtAttachment.setBackground(new Color(255, 255, 204));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        // Read-only display that addAttachment fills; the list held in myAttachments, not this
        // text, decides what is attached.
        panelAttachments.add(txtAttachment, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        // A lower vertical weight than the body, so extra height goes mostly to the message area
        // rather than to the attachment strip.
        gridBagConstraints1.weighty = 0.2;
        panelMailMessage.add(panelAttachments, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.insets = new Insets(4, 4, 4, 4);
        getContentPane().add(panelMailMessage, gridBagConstraints1);

        panelHeader.setLayout(new GridBagLayout());

        tbrOptions.setFloatable(false);
        btnSend.setFont(new Font("Dialog", Font.PLAIN, 11));
        // Alt+S activates Send through the mnemonic set on the next line, in addition to Enter via
        // the default button.
        btnSend.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/SendMail24.gif")));
        btnSend.setMnemonic('s');
        btnSend.setText("Send");
        btnSend.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                btnSendActionPerformed(evt);
            }
        });

        tbrOptions.add(btnSend);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new Insets(4, 4, 4, 4);
        panelHeader.add(tbrOptions, gridBagConstraints1);

        panelReturnReceipt.setLayout(new GridBagLayout());

        chkReturnReceipt.setText("Request Return Receipt");
        chkReturnReceipt.setHorizontalTextPosition(SwingConstants.LEFT);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.weightx = 1.0;
        panelReturnReceipt.add(chkReturnReceipt, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 4;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new Insets(0, 11, 0, 0);
        // The receipt panel is pushed to the right of the header row, away from the Send toolbar
        // at column 0.
        panelHeader.add(panelReturnReceipt, gridBagConstraints1);

        chkIncludeAssociatedDockets.setText("Include Associated Dockets");
        chkIncludeAssociatedDockets.setHorizontalTextPosition(SwingConstants.LEADING);
        chkIncludeAssociatedDockets.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                chkIncludeAssociatedDocketsActionPerformed(evt);
            }
        });
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 0;
        panelHeader.add(chkIncludeAssociatedDockets, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        // The header has no explicit grid position, so GridBagLayout places it relative to the two
        // panels added before it.
        getContentPane().add(panelHeader, gridBagConstraints1);

        // Sizes the dialog from the preferred sizes set above; setVisible only positions it
        // afterwards.
        pack();
    }

    private void btnSendActionPerformed(ActionEvent evt)
    {
        handleSendingEmail();
    }

  /**
   * Call in to the mail to validate and send
   * the mail.
   */
  protected void handleSendingEmail()
  {
    // If validateAndSend throws WrappedException, neither the flag nor the hide step runs, and the
    // exception leaves this method.
    if(validateAndSend())
    {
      mailsent=true;
      // Hiding a modal dialog releases the caller blocked in setVisible(true), which can then
      // check getMailSent.
      hide();
    }
  }

    private void cboToPropertyChange(PropertyChangeEvent evt)
    {
        handleCboToPropertyChange();
    }

    /**
     * Empty here; subclasses override the public or protected handle methods to react to contact,
     * template and combo events.
     */
    public void handleCboToPropertyChange() {

    }

    private void cboToItemStateChanged(ItemEvent evt)
    {
        handleCboToItemStateChanged(evt);
    }

    public void handleCboToItemStateChanged(ItemEvent evt) {

    }

    private void btnNewContactActionPerformed(ActionEvent evt)
    {
        handleContacts();
    }

    private void chkIncludeAssociatedDocketsActionPerformed(ActionEvent evt)
    {

    }

    private void cboTemplateActionPerformed(ActionEvent evt)
    {
        handleTemplateSelected();
    }

    private void btnNewTemplateActionPerformed(ActionEvent evt)
    {
        handleNewTemplate();
    }

    protected void handleNewTemplate() {

    }

    protected void handleTemplateSelected() {

    }

    /**
     * Re-centres on the master frame on every call, including when hiding, before delegating to
     * the standard behaviour.
     */
    public void setVisible(boolean b){
        setLocationRelativeTo(Helper.getMasterFrame());
        super.setVisible(b);
    }

    /**
     * Toggles between the free-text To field and the combo so only one is shown; text typed in the
     * hidden one stays in that widget.
     */
    public void setCboToVisible(boolean b){
        cboTo.setVisible(b);
        txtTo.setVisible(!b);
    }

    /**
     * The combo's model is replaced outright; any earlier items are dropped.
     */
    public void setCboToModel(ComboBoxModel cbm){
        cboTo.setModel(cbm);
    }

    protected void handleContacts() {

    }

    public void setBtnNewContactVisible(boolean b){
        btnNewContact.setVisible(b);
    }

    private JButton btnNewContact;
    private JButton btnNewTemplate;
    private JButton btnSend;
    private JComboBox<String> cboTemplate;
    /**
     * cboTo and txtTo are public, so code outside this class can read or change the recipient
     * widgets directly.
     */
    public JComboBox cboTo;
    private JCheckBox chkIncludeAssociatedDockets;
    private JCheckBox chkReturnReceipt;
    private JLabel lblCC;
    private JLabel lblFrom;
    private JLabel lblSubject;
    private JLabel lblTemplate;
    private JLabel lblTo;
    private JPanel panelAttachments;
    private JPanel panelHeader;
    private JPanel panelMailMessage;
    private JPanel panelMailTo;
    private JPanel panelReturnReceipt;
    private JScrollPane srlMessage;
    private JToolBar tbrOptions;
    private JTextField txtAttachment;
    private JTextArea txtBody;
    private JTextField txtCC;
    private JTextField txtFrom;
    private JTextField txtSubject;
    public JTextField txtTo;

}
