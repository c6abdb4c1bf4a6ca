/*
 * Starts the app under Robolectric by running this class as a one-test JUnit run, then drives a
 * Host from a command script. main passes the command file on through a system property and runs
 * the test. run seeds the app's preferences from a folder, starts the host, feeds it one command
 * per line, and prints the top activity and any dialog after each command. At the end it stops the
 * host and copies the preferences back. The Host subclass made in run prints each plugin result
 * and outside intent as it arrives.
 */
package com.samsung.etabauthor.application.host;

import android.content.Intent;
import android.os.Process;

import com.samsung.etabauthor.application.utils.Utils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;

/**
 * The app's start: runs the app under Robolectric, the Android host here, and reads commands, one
 * a line, from the file named as its argument or else from standard input:
 *
 * <pre>
 * exec &lt;Service&gt; &lt;action&gt; &lt;raw JSON args&gt;   tap &lt;idName&gt; [n]   dialog   back
 * broadcast &lt;action&gt; [key=value ...]   wifi on|off   keyboard show|hide
 * wait &lt;ms&gt;   shot &lt;file.png&gt;   quit
 * </pre>
 *
 * It prints every result sent to the page and every intent that the app starts outside itself.
 * Paths that a user gives are relative to the project's folder, apphost.dir, while the process
 * runs in / as Android's do. The app ends at quit, at the end of the commands, or when it kills
 * its own process; its preferences are kept between starts, as a tablet keeps them.
 * It is not a test: surefire does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	/**
	 * Exits with 0 only when the test passed; each failure's stack trace goes to standard error
	 * first.
	 */
	public static void main(String[] args) {
		// A system property, since Robolectric loads this class again in its own class loader.
		if (args.length > 0) {
			System.setProperty("apphost.commands", args[0]);
		}
		Result result = new JUnitCore().run(AppHost.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// Results and outside intents are printed while a command runs, so their lines come before
		// that command's top line.
		Host host = new Host() {
			@Override
			protected void onResult(Host.Result result) {
				System.out.println("result " + result);
			}

			@Override
			protected void onOtherIntent(Intent intent) {
				System.out.println("intent " + intent.getAction() + " " + intent.getDataString());
			}
		};
		// External storage: target/sdcard unless apphost.sdcard names another folder.
		File sdcard = path(System.getProperty("apphost.sdcard", "target/sdcard"));
		sdcard.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		// The app's private data: target/appdata unless apphost.data names another folder.
		File appData = path(System.getProperty("apphost.data", "target/appdata"));
		appData.mkdirs();
		// Preferences kept in the folder are copied into the app's shared_prefs before start and
		// copied back after the app ends, so the next run starts with them.
		File prefs = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs");
		Utils.copyDirectoryOneLocationToAnotherLocation(appData, prefs);
		host.start();
		System.out.println("started " + host.top().getClass().getSimpleName());
		String commandFile = System.getProperty("apphost.commands");
		BufferedReader in = new BufferedReader(commandFile != null ? new FileReader(path(commandFile))
				: new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			// Split into at most four words, so the fourth keeps the rest of the line: "exec Svc
			// act [1, 2]" gives Svc, act and "[1, 2]" as the raw JSON.
			String[] words = line.trim().split("\\s+", 4);
			String command = words[0];
			if (command.isEmpty() || command.startsWith("#")) {
				continue;
			}
			if (command.equals("quit")) {
				break;
			} else if (command.equals("exec") && words.length >= 3) {
				// Without JSON the plugin gets an empty array.
				host.exec(words[1], words[2], words.length > 3 ? words[3] : "[]");
			} else if (command.equals("tap") && words.length >= 2) {
				// n counts from 0 among the matching views.
				boolean clicked = host.tap(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0);
				System.out.println(clicked ? "tapped " + words[1] : "no view " + words[1]);
			} else if (command.equals("dialog")) {
				String message = host.dialogMessage();
				System.out.println(host.dialog() ? "dialog OK: " + message : "no dialog");
			} else if (command.equals("back")) {
				host.back();
			} else if (command.equals("broadcast") && words.length >= 2) {
				Intent intent = new Intent(words[1]);
				// The whole line is split again with no limit. Every word holding '=' becomes a
				// string extra, split at its first '=': "x=1=2" puts "1=2" under x.
				for (String pair : line.trim().split("\\s+")) {
					if (pair.contains("=")) {
						intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
					}
				}
				host.broadcast(intent);
			} else if (command.equals("wifi") && words.length >= 2) {
				host.wifi(words[1].equals("on"));
			} else if (command.equals("keyboard") && words.length >= 2) {
				host.keyboard(words[1].equals("show"));
			} else if (command.equals("wait") && words.length >= 2) {
				host.waitFor(Long.parseLong(words[1]));
			} else if (command.equals("shot") && words.length >= 2) {
				host.shot(path(words[1]));
				System.out.println("shot " + words[1]);
			} else {
				System.out.println("unknown command: " + line);
				// An unknown command skips the report below: there is no kill check and no top
				// line.
				continue;
			}
			if (ShadowProcess.wasKilled(Process.myPid())) {
				// The app ended its own process: nothing of it runs on.
				break;
			}
			System.out.println("top " + host.top().getClass().getSimpleName());
			String message = host.dialogMessage();
			if (message != null) {
				System.out.println("dialog " + message);
			}
		}
		// The host's stop, with its destroy calls, runs only while the process has not been
		// killed.
		if (!ShadowProcess.wasKilled(Process.myPid())) {
			host.stop();
		}
		System.out.println("app ended");
		Utils.copyDirectoryOneLocationToAnotherLocation(prefs, appData);
	}

	/** A path that a user gives, relative to the project's folder. */
	private static File path(String name) {
		File file = new File(name);
		// Relative names resolve against apphost.dir, or against the working folder where it is
		// unset: with apphost.dir=/p, "a.png" is /p/a.png.
		return file.isAbsolute() ? file : new File(System.getProperty("apphost.dir", "."), name).getAbsoluteFile();
	}
}
