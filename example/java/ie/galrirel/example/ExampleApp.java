package ie.galrirel.example;

import ie.galrirel.common.DcsFormMain;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The example start of an application on this framework: the look and feel,
 * the main window, the settings from config.ini, the database connection and
 * a desktop with one screen, the error log (ErrorLogScreen).
 * Arguments: [config.ini section, default POSTGRES] [settings file, default config.ini]
 */
public class ExampleApp extends DcsFormMain {

	public static void main(final String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				DcsFormMain.setupAlloy();
				ExampleApp frame = new ExampleApp();
				if (args.length > 1) {
					frame.setOverrideConfigFileName(args[1]);
				}
				frame.setTitle("DCS example");
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.setupPage(args.length > 0 ? args[0] : "POSTGRES", "example.log");
				JDesktopPane desktop = new JDesktopPane();
				frame.setContentPane(desktop);
				frame.setVisible(true);
				ErrorLogScreen screen = new ErrorLogScreen();
				desktop.add(screen);
				screen.setVisible(true);
			}
		});
	}
}
