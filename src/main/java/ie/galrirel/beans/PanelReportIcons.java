/*
 * A Swing toolbar of four icon-only buttons for printing, print preview, e-mail and CSV export,
 * each run by a report action that works on a shared Reportable source. The panel holds the
 * actions, binds them to the buttons and hands the report source to each one. Replacement actions
 * reach the buttons only when initializeActions runs. Buttons are enabled by a general flag, and
 * the e-mail button also needs an e-mail flag that requires mail settings from DCSJavaMail.
 * "email_address" changes the panel hears are re-fired to its own listeners, which include the
 * e-mail action.
 */
package ie.galrirel.beans;

import ie.galrirel.common.DCSJavaMail;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.border.CompoundBorder;

public class PanelReportIcons extends JToolBar implements PropertyChangeListener
{
    /**
     * Last value given to setReportSource; null until then.
     */
    private Reportable source = null;
    /**
     * General enable flag; displayButtons applies it to all four buttons.
     */
    private boolean enable = true;
    /**
     * Cleared when DCSJavaMail lacks a from address or host, so the e-mail button stays off even
     * when the general flag is true.
     */
    private boolean enableemail = true;
    
    //  The actions behind each of the toolbar buttons.
    CVSReportAction cvsReportAction = new CVSReportAction(null);
    /**
     * Each action starts with no Reportable; setReportSource supplies it.
     */
    PrintReportAction printReportAction = new PrintReportAction(null);
    PreviewReportAction previewReportAction = new PreviewReportAction(null);
    EmailReportAction emailReportAction = new EmailReportAction(null);
    private JButton btnCreateCSV;
    private JButton btnEMail;
    private JButton btnPreview;
    private JButton btnPrint;

    public PanelReportIcons()
    {
        initComponents();
        
        // Set before the actions are bound so the buttons keep showing only their icons and never
        // the action names.
        btnCreateCSV.putClientProperty("hideActionText", Boolean.TRUE);
        btnPrint.putClientProperty("hideActionText", Boolean.TRUE);
        btnPreview.putClientProperty("hideActionText", Boolean.TRUE);
        btnEMail.putClientProperty("hideActionText", Boolean.TRUE);

        this.btnCreateCSV.setAction(this.cvsReportAction);
        this.btnPrint.setAction(this.printReportAction);
        this.btnPreview.setAction(this.previewReportAction);
        this.btnEMail.setAction(this.emailReportAction);

        // << Let the email action hear property changes on this panel
        this.addPropertyChangeListener(this.emailReportAction);
        this.setFloatable(false);
        
        // Disable email when no mail settings are available.
        try
        {
            // Any Throwable from this lookup is swallowed, and enableemail then stays true.
            if ((DCSJavaMail.getFromEmail() == null) || (DCSJavaMail.getHostIPAddress() == null))
            {
                this.btnEMail.setEnabled(false);
                this.enableemail = false;
            }
        }
        catch (Throwable e)
        {
        }
    }
    
    /**
     * Stores the action without rebinding the button; call initializeActions afterwards. A
     * ReportAction of another subclass fails the cast with ClassCastException.
     */
    public void setCsvReportAction( ReportAction reportAction )
    {
        cvsReportAction = (CVSReportAction)reportAction;
    }
    
    public void setPrintReportAction( ReportAction reportAction )
    {
        printReportAction = (PrintReportAction)reportAction;
    }
    
    public void setPreviewReportAction( ReportAction reportAction )
    {
        previewReportAction = (PreviewReportAction)reportAction;
    }
    
    public void setEmailReportAction( ReportAction reportAction )
    {
        // Detaches the old e-mail action from this panel's property changes before replacing it;
        // initializeActions attaches the new one.
        this.removePropertyChangeListener(this.emailReportAction);
        emailReportAction = (EmailReportAction)reportAction;
        
    }
    /**
     * Rebinds all four buttons to the current actions. Call setReportSource afterwards, because
     * replacement actions do not receive the earlier source.
     */
    public void initializeActions()
    {
       
        this.btnCreateCSV.setAction(this.cvsReportAction);
        this.btnPrint.setAction(this.printReportAction);
        this.btnPreview.setAction(this.previewReportAction);
        this.btnEMail.setAction(this.emailReportAction);

        // << Let the email action hear property changes on this panel
        this.removePropertyChangeListener(this.emailReportAction);
        this.addPropertyChangeListener(this.emailReportAction);
        
        
    }

    public void propertyChange(PropertyChangeEvent event)
    {
        // Only the "email_address" property is passed on; other events are ignored.
        if ("email_address".equals(event.getPropertyName()))
        {
            firePropertyChange(event.getPropertyName(), event.getOldValue(), event.getNewValue());
        }
    }

    /**
     * Overrides the toolbar's setEnabled and stores the flag instead of calling the superclass, so
     * only the buttons change state.
     */
    public void setEnabled(boolean enabled)
    {
        enable = enabled;
        displayButtons();
    }

    private void displayButtons()
    {
        this.btnPrint.setEnabled(enable);
        this.btnPreview.setEnabled(enable);
        // For example, with enable true and enableemail false, print, preview and CSV are enabled
        // and e-mail is not.
        btnEMail.setEnabled(enable && enableemail);
        btnCreateCSV.setEnabled(enable);
    }

    /**
     * Only the four actions held at this moment get the source, so set actions and call
     * initializeActions first.
     */
    public void setReportSource(Reportable sourcefrm)
    {
        source = sourcefrm;
        this.cvsReportAction.setReportable(sourcefrm);
        this.printReportAction.setReportable(sourcefrm);
        this.previewReportAction.setReportable(sourcefrm);
        this.emailReportAction.setReportable(sourcefrm);
    }

    /**
     * Passes the defaults straight to the current e-mail action.
     */
    public final void setEmailDefaults(String address, String subject)
    {
        this.emailReportAction.setEmailDefaults(address, subject);

    }

    public void previewReport()
    {
        // Runs the action directly, so the button's enabled state and visibility do not matter;
        // the panel is the event source with id 0.
        this.previewReportAction.actionPerformed(new ActionEvent(this,0,"Preview Report"));
    }


    public void emailReport()
    {
        // Like previewReport, this skips the button and whatever enablement it has.
        this.emailReportAction.actionPerformed(new ActionEvent(this,0,"EMail Report"));
    }

    /**
     * Visibility is separate from enablement; a hidden button keeps its enabled state.
     */
    public void setEmailVisible(boolean visible)
    {
        btnEMail.setVisible(visible);
    }

    public void setPrintPreviewVisible(boolean visible)
    {
        btnPreview.setVisible(visible);
    }

    public void setPrintVisible(boolean visible)
    {
        btnPrint.setVisible(visible);
    }

    public void setCSVVisible(boolean visible)
    {
        btnCreateCSV.setVisible(visible);
    }

    public boolean isEmailVisible()
    {
        return btnEMail.isVisible();
    }

    public boolean isPrintVisible()
    {
        return btnPrint.isVisible();
    }

    public boolean isPrintPreviewVisible()
    {
        return btnPreview.isVisible();
    }

    public boolean isCSVVisible()
    {
        return btnCreateCSV.isVisible();
    }
    
    /**
     * Same effect as setCSVVisible(false).
     */
    public void hideCSV()
    {
        btnCreateCSV.setVisible(false);
    }

    public void setEnableEmail(boolean enabled)
    {
        // << Only let it if we can.
        if ((DCSJavaMail.getFromEmail() == null) || (DCSJavaMail.getHostIPAddress() == null)){
            // The mail settings are checked on every call, so passing true cannot enable e-mail
            // while the from address or host is missing.
            this.enableemail = false;
        }
        else{
            this.enableemail = enabled;
        }
        // Reapplies both flags so the e-mail button follows the new value at once.
        displayButtons();
    }

    /**
     *  Creates and lays out the toolbar buttons
     */
    private void initComponents()
    {
        // Every button is created disabled; none becomes usable until setEnabled(true) reaches
        // displayButtons.
        btnPrint = new JButton();
        btnPreview = new JButton();
        btnEMail = new JButton();
        btnCreateCSV = new JButton();

        setFloatable(false);
        // The icon is loaded from the classpath, so these image resources must be packaged with
        // the application.
        btnPrint.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Print16.gif")));
        btnPrint.setToolTipText("");
        // The border and fixed 22-by-22 size keep each button a compact square around its 16-pixel
        // icon.
        btnPrint.setBorder(new CompoundBorder());
        btnPrint.setFocusPainted(false);
        btnPrint.setFocusable(false);
        btnPrint.setMaximumSize(new Dimension(22, 22));
        btnPrint.setMinimumSize(new Dimension(22, 22));
        btnPrint.setPreferredSize(new Dimension(22, 22));
        btnPrint.setEnabled(false);

        add(btnPrint);

        btnPreview.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/PrintPreview16.gif")));
        btnPreview.setToolTipText("Print Preview");
        btnPreview.setBorder(new CompoundBorder());
        btnPreview.setFocusPainted(false);
        btnPreview.setFocusable(false);
        btnPreview.setMaximumSize(new Dimension(22, 22));
        btnPreview.setMinimumSize(new Dimension(22, 22));
        btnPreview.setPreferredSize(new Dimension(22, 22));
        btnPreview.setEnabled(false);

        
        add(btnPreview);

        btnEMail.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/SendMail16.gif")));
        btnEMail.setToolTipText("E-mail");
        btnEMail.setBorder(new CompoundBorder());
        btnEMail.setFocusPainted(false);
        btnEMail.setFocusable(false);
        btnEMail.setMaximumSize(new Dimension(22, 22));
        btnEMail.setMinimumSize(new Dimension(22, 22));
        btnEMail.setPreferredSize(new Dimension(22, 22));
        btnEMail.setEnabled(false);
        add(btnEMail);

        btnCreateCSV.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/SaveAs16.gif")));
        btnCreateCSV.setToolTipText("Create CSV");
        btnCreateCSV.setBorder(new CompoundBorder());
        btnCreateCSV.setFocusPainted(false);
        btnCreateCSV.setFocusable(false);
        btnCreateCSV.setMaximumSize(new Dimension(22, 22));
        btnCreateCSV.setMinimumSize(new Dimension(22, 22));
        btnCreateCSV.setPreferredSize(new Dimension(22, 22));
        btnCreateCSV.setEnabled(false);
        add(btnCreateCSV);
    }

    /**
     * Gives callers the live button, so changes made through it bypass the panel's flags.
     */
    public JButton getBtnCreateCSV()
    {
        return btnCreateCSV;
    }

    public JButton getBtnEMail()
    {
        return btnEMail;
    }

    public JButton getBtnPreview()
    {
        return btnPreview;
    }

    public JButton getBtnPrint()
    {
        return btnPrint;
    }

    /**
     * Builds the panel once, loading its icons and checking mail settings, then prints a line.
     */
    public static void main(String[] args)
    {
        new PanelReportIcons();
        System.out.println("ok");
    }
    
        /**
         * @return the source
         */
        public Reportable getSource() {
            // Null until setReportSource has been called.
            return source;
        }
}
