/*
 * Starts the example application in a child JVM with a configuration whose password is wrong. It
 * checks that the child shows an error dialog with the login message and then exits with status 1.
 * main is the child's entry point: a watcher thread waits for the "Error setting up page." dialog,
 * prints its message to standard output and presses OK, while ExampleApp.main runs.
 */
package ie.galrirel.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ie.galrirel.example.ExampleApp;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CoreStartTest {

	/** The child run: the example start, with the error dialog answered. */
	public static void main(String[] args) throws Exception {
		// The watcher is started before ExampleApp.main, because the dialog appears while that
		// call is still running.
		new Thread(() -> {
			try {
				JDialog d = CoreDialogs.await("Error setting up page.");
				System.out.println("DIALOG: " + CoreDialogs.message(d));
				CoreDialogs.press(d, "OK");
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}).start();
		ExampleApp.main(args);
	}

	@Test
	void wrongPasswordShowsErrorThenExits(@TempDir Path dir) throws Exception {
		Path ini = dir.resolve("wrong.ini");
		Files.write(ini, String.join("\n", "[POSTGRES]", "class=org.postgresql.Driver",
				"url=jdbc:postgresql://127.0.0.1:5432/dcstest", "user=dcs", "password=wrong", "[COMMON]", "EmailErrors=NO").getBytes());
		// The child uses the same java and classpath, with POSTGRES and the ini path as arguments.
		// Its combined output goes to a file that the test reads afterwards.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				CoreStartTest.class.getName(), "POSTGRES", ini.toString()).redirectErrorStream(true).redirectOutput(dir.resolve("out").toFile()).start();
		boolean ended = p.waitFor(60, TimeUnit.SECONDS);
		// Kills the child if it is still running, so it cannot outlive the test.
		p.destroyForcibly();
		String out = new String(Files.readAllBytes(dir.resolve("out")));
		assertTrue(ended, "the start did not end\n" + out);
		assertTrue(out.contains("DIALOG: ") && out.contains("Username/password are not correct"), out);
		assertEquals(1, p.exitValue(), out);
	}
}
