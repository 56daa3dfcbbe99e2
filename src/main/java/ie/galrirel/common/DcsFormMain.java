/*
 * Sets up the application's main window. Constructors register a Swing error handler, give the
 * content pane a GridBagLayout and build one modal progress dialog that every task run reuses.
 * setupPage can load configuration and open a database connection before it sizes and centres the
 * frame. run starts a task on a worker thread while the modal dialog blocks the caller, then
 * rethrows any task failure. Static helpers install the Alloy look and feel and create the local
 * working folders, and the version and release date are static, so all frames share them.
 */
package ie.galrirel.common;

import com.incors.plaf.alloy.AlloyLookAndFeel;

import ie.galrirel.JData.Configuration;
import ie.galrirel.JData.DBConnection;
import ie.galrirel.JData.Helper;
import ie.galrirel.JData.SwingErrorHandler;
import ie.galrirel.common.task.DlgProgressMonitor;
import ie.galrirel.common.task.IMonitorableTask;
import ie.galrirel.common.task.ITaskRunContext;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

import org.apache.log4j.Logger;

public class DcsFormMain extends JFrame implements ITaskRunContext {
	
	private JLabel myWallpaper;
	private ImageIcon myIcon;
	private boolean databaseConnect = true;//default to true
	/**
	 * Static, so setVersion on any instance changes the value every instance reports.
	 */
	public static String myVersion = "X.X";
	public static String myReleaseDate = "XX/XX/XX";

	private DlgProgressMonitor dlg;
	private GlassPane glassPane;
	private String overrideConfigName = null;
	public DcsFormMain() {
		super();
		setupDirectories(); 
		setupConstructor();
		this.dlg = new DlgProgressMonitor(this,false);
		dlg.setModal(true);
	}

	/**
	 * Sets whether setupPage creates the configuration and the database connection.
	 * @param connect
	 */
	public void setConnectToDatabase(boolean connect) {
		databaseConnect = connect;
	}
	
	/**
	 * Returns whether setupPage connects to the database; true by default.
	 */
	public boolean getConnectToDatabase() {
		return databaseConnect;
	}	

	/**
	 * Unlike the no-argument constructor, this one does not call setupDirectories.
	 */
	public DcsFormMain(int width, int height) {
		super();
		setupConstructor();
		this.setSize(width,height);
		this.dlg = new DlgProgressMonitor(this,false);
		dlg.setModal(true);
	}
	
	/**
	 * Any failure here is shown through Helper and ends the process with status 1.
	 */
	private void setupConstructor() {
		try {

			SwingErrorHandler.registerHandler();
			this.getContentPane().setLayout(new GridBagLayout());
		} catch (Throwable t) {
			Helper.errorMessageLogged(this, t, "Error setting up page.");
			System.exit(1);
		}
	}
	

	/**
	 * The single dialog is reset and reused on each call; synchronized stops two callers from
	 * driving it at once.
	 */
	public synchronized void run(final IMonitorableTask task, final boolean cancelable) throws InvocationTargetException {
					
		dlg.reset();
		dlg.setCancelable(cancelable);
		dlg.setLocationRelativeTo(this);

		// One-element arrays let the anonymous worker thread pass values back to this method and
		// read the dialog state.
		final Throwable[] throwable = new Throwable[1];
		final Boolean[] dlgVisible = new Boolean[1];
		dlgVisible[0] = Boolean.FALSE;

		Thread t = new Thread(){
			public void run(){
				
				// Wait until the dialog is showing before running the task
				while(!dlgVisible[0]) {
					try {
						SwingUtilities.invokeAndWait(new Runnable(){
							public void run() {
								dlgVisible[0] = new Boolean(dlg.isVisible());
							}
						});
						Thread.sleep(10);
					} catch (Throwable e) {
					}
				}

				try {
					task.run(dlg);
				} catch (Throwable t) {
					throwable[0] = t;
				}
				
				// Hiding the dialog is what lets the blocked setVisible(true) call in the caller
				// return.
				setDlgVisibility(false);
			}
		};
		
		t.start();
		// A modal dialog blocks here but keeps pumping events, so the worker's invokeAndWait calls
		// still run when the caller is on the event thread. By the time this returns, throwable[0]
		// has been written.
		dlg.setVisible(true);
		
		// The task's own Throwable becomes the cause, and its message becomes the wrapper's
		// message.
		if(throwable[0] != null){
			throw new InvocationTargetException(throwable[0], throwable[0].getMessage());
		}
	}
	
	private void setDlgVisibility(final boolean v){
		try {
			SwingUtilities.invokeAndWait(new Runnable(){
				public void run() {
					dlg.setVisible(v);
				}
			});
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * myWallpaper is assigned only in createWallpaper, so that must run first.
	 */
	protected void setWallpaper(String fileName)

	{
		myIcon = null;
		myIcon = new ImageIcon(fileName);
		myWallpaper.setIcon(myIcon);
		return;
	}
	
	protected void createWallpaper(String fileName, JDesktopPane desktop)

	{
		myIcon = new ImageIcon(fileName);
		myWallpaper = new JLabel(myIcon);
		myWallpaper.setBounds(0, 0, myIcon.getIconWidth(),myIcon.getIconHeight());
		// The Integer.MIN_VALUE layer places the wallpaper below every other layer of the desktop.
		desktop.add(myWallpaper, new Integer(Integer.MIN_VALUE));		
		return;
	}
	
	/*
	 * Like the other setupPage but calculates the page size automatically
	 */
	public void setupPage(String connection, String logFile) {

		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int width = screenSize.width;
		int height = screenSize.height;
		
		// Caps the size at 1200x950, then leaves a 40-pixel margin. On a 1920x1080 screen this
		// gives 1160x910.
		if(width > 1200) width = 1200;
		if(height > 950) height = 950;
		
		setupPage(connection, logFile, width - 40, height -40);
	}
	/**
	 * Sets the name of the config file to use instead of the default config.ini.
	 * 
	 * @param value
	 */
	protected void setOverrideConfigFileName(String value){
		overrideConfigName = value;
	}
	
	protected void setupPage(
		String connection,
		String logFile,
		int width,
		int height) {
		try {
			
			// Let Enter press the focused button
			InputMap im = (InputMap) UIManager.get("Button.focusInputMap");
				// This edits the shared Button focus input map, so Enter presses every button that
				// uses it, not just the buttons in this frame.
				im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "pressed");
				im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true),  "released");

			Helper.setMasterFrame(this);
			// When false, no configuration is created and no connection is opened, so later code
			// that needs them will not find them.
			if ( this.databaseConnect ) {
				if (this.overrideConfigName != null){
					Configuration.create(this.overrideConfigName);
				} else {
					Configuration.create("config.ini");
				}
				DBConnection.newConnection(connection);
                Configuration.retrieve().setCurrent(connection);
			}
	
			if(width > 1200) width = 1200;
			if(height > 950) height = 950;
			
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			// Centres the frame. For 1920 wide and 1160 requested, the inset is (1920 - 1160) / 2
			// = 380.
			int insetw = (screenSize.width - width) / 2;
			int inseth = (screenSize.height - height) / 2;
			
			this.setLocation(insetw, inseth);
			this.setSize(width, height);
		} catch (Throwable t) {
			Helper.errorMessageLogged(this, t, "Error setting up page.");
			System.exit(1);
		}
	}
	
	public static AlloyLookAndFeel setupAlloy(){
		AlloyLookAndFeel alloyLnF=null;
		
		try {
			JFrame.setDefaultLookAndFeelDecorated(true);
			JDialog.setDefaultLookAndFeelDecorated(true); 
			com.incors.plaf.alloy.AlloyLookAndFeel.setProperty("alloy.licenseCode", "ALLOY_LICENSE_CODE");
            alloyLnF = new com.incors.plaf.alloy.AlloyLookAndFeel();
                
            // Set ALLOY Look and Feel
            javax.swing.UIManager.setLookAndFeel(alloyLnF);
			ColorUIResource disabled = new ColorUIResource(Helper.COLOR_DISABLE);
			UIManager.getDefaults().putDefaults(new Object[] { 
					"TextField.inactiveBackground", disabled,
                    "TextField.lockedBackground", disabled,
                    "FormattedTextField.inactiveBackground", disabled,
                    "FormattedTextField.lockedBackground", disabled,
                    "TextArea.inactiveBackground", disabled,
                    "TextArea.lockedBackground", disabled });
			UIManager.getDefaults().put("Table.sortIconColor", new ColorUIResource(java.awt.Color.DARK_GRAY));
		} catch (Throwable t) {
			Helper.errorMessageLogged(null, t, "Error setting up page.");
			System.exit(0);
		}		
		return alloyLnF;
	}
	public static void setupDirectories() {
		// mkdirs creates the root with any missing parents. The subfolders below use mkdir, which
		// needs the root to exist first.
		File dcs = new File("c://dcs-java//");
		if (!dcs.exists()) {
			dcs.mkdirs();
		}
		
		dcs = new File("c://dcs-java//cache//");
		if (!dcs.exists()) {
			dcs.mkdir();
		}

		dcs  = new File("c://dcs-java//logs//");
		if (!dcs.exists()) {
			dcs.mkdir();
		}
		dcs  = new File("c://dcs-java//spooler//");
		if (!dcs.exists()) {
			dcs.mkdir();
		}
		dcs  = new File("c://dcs-java//EmailSpool//");
		if (!dcs.exists()) {
			dcs.mkdir();
		}
	}
	/**
	 * @param version The version to set.
	 */
	public void setVersion(String version) {
		myVersion = version;
	}

	/**
	 * @return Returns the version.
	 */
	public String getVersion() {
		return myVersion;
	}

	/**
	 * @param releaseDate The releaseDate to set.
	 */
	public void setReleaseDate(String releaseDate) {
		myReleaseDate = releaseDate;
	}

	/**
	 * @return Returns the releaseDate.
	 */
	public String getReleaseDate() {
		return myReleaseDate;
	}

	/**
	 * Logs the values passed in, not the static version and release date fields.
	 */
	public void logVersionDetails(String aVersion, String aRelease) {
		DCSLogging.logVersionDetails(aVersion, aRelease, Logger.getLogger("JData"));
	}
}
