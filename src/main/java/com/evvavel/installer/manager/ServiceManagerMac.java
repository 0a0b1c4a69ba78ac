/*
 * Runs the server on macOS either as a launchd daemon or as a plain script. installService writes
 * a bash wrapper into homePath and marks scripts executable. It then writes a plist into the
 * service directory and sets that plist to mode 644. startService and stopService load and unload
 * that plist, and removeService unloads before deleting both files. Two copies of the home path
 * are kept: homeDir, space-escaped, goes into shell strings, and homePath goes into File objects
 * and plist values. The port only changes the plist file name and the daemon label.
 */
package com.evvavel.installer.manager;

import com.evvavel.installer.data.TWInstallerData;
import com.evvavel.installer.tools.InstallerUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.plist.XMLPropertyListConfiguration;

public class ServiceManagerMac implements ServiceManager {
	private String homeDir = "";
	private String homePath = "";
	private String serviceDir = "";
	private String service = "com.open-lab.teamwork";
	private String serviceName = "com.open-lab.teamwork";

	public ServiceManagerMac(String homeDir, String port) {
		// Spaces are escaped because homeDir is pasted into shell command strings. File paths and
		// plist values take the path as given, homePath.
		this.homePath = homeDir;
		this.homeDir = homeDir.replace(" ", "\\ ");
		this.serviceDir = TWInstallerData.MAC_SERVICE_DIR;
		// With port 8080 the plist file name gains ".8080.plist" and the label gains "-8080"; a
		// null or empty port leaves the label as is and just appends ".plist".
		if (port == null || port.equalsIgnoreCase("")) {
			service += ".plist";
		} else {
			service += "." + port + ".plist";
			serviceName += "-" + port;
		}
	}

	@Override
	public boolean installService() {
		// Each step is chained with &&, so after the first failure the remaining steps are skipped
		// and false is returned. The wrapper must exist before the plist, which names it in
		// ProgramArguments.
		boolean retVal = true;
		File appFile = new File(homePath + File.separator + "launchdScript.sh");
		if (!appFile.exists()) {
			try {
				// Only reached when the file is missing, so createNewFile returning false here
				// means it could not be created.
				retVal = retVal && appFile.createNewFile();
			} catch (IOException e) {
				retVal = false;
			}
		}
		retVal = retVal && writeWrapScript(appFile);
		String makeShExecutable = "chmod 755 " + homeDir + File.separator + "launchdScript.sh";
		retVal = retVal && executeCommand(makeShExecutable);
		String makeShExecutableInBin = "chmod 755 " + homeDir + "/bin/*.sh";
		retVal = retVal && executeCommand(makeShExecutableInBin);
		File launchdFile = new File(serviceDir + File.separator + service);
		retVal = retVal && writeTeamworkPlist(launchdFile);
		String changeMod = "chmod 644 " + serviceDir + File.separator
				+ service;
		retVal = retVal && executeCommand(changeMod);
		return retVal;
	}

	@Override
	public boolean isServiceInstalled() {
		return false;
	}

	@Override
	public boolean removeService() {
		boolean retVal = true;
		// The plist is deleted only if the unload reported success, since the chain stops at the
		// first false; a plist or wrapper that is already absent does not count as failure.
		retVal = retVal && stopService();
		File plistFile = new File(serviceDir + File.separator + service);
		if (plistFile.exists()) {
			retVal = retVal && plistFile.delete();
		}
		File rmFile = new File(homePath);
		if (rmFile.exists()) {
			File appFile = new File(homePath + File.separator
					+ "launchdScript.sh");
			if (appFile.exists()) {
				retVal = retVal && appFile.delete();
			}
		}
		return retVal;
	}

	@Override
	public boolean isServiceRunning() {
		boolean retVal = false;
		// Runs through the user's login shell so the pipe works. Matching is by substring, so with
		// no port the check also matches labels that carry a port suffix.
		String listOfDaemons[] = { System.getenv("SHELL"), "-c",
				"launchctl list | grep " + serviceName };
		try {
			Process pc = Runtime.getRuntime().exec(listOfDaemons);
			InputStreamReader isr = new InputStreamReader(pc.getInputStream());

			BufferedReader br = new BufferedReader(isr);
			String line = "";
			while ((line = br.readLine()) != null) {
				if (line.contains(serviceName)) {
					retVal = true;
					break;
				}
			}
			br.close();
			pc.getErrorStream().close();
			pc.getOutputStream().close();
		} catch (IOException e) {
			retVal = false;
		}
		return retVal;
	}

	@Override
	public boolean isScriptRunning() {
		boolean retVal = false;
		String ps[] = { "/bin/bash", "-c", "ps aux" };
		try {
			Process pc = Runtime.getRuntime().exec(ps);
			InputStreamReader isr = new InputStreamReader(pc.getInputStream());

			BufferedReader br = new BufferedReader(isr);
			String line = "";
			while ((line = br.readLine()) != null) {
				// Detection rests on this JVM argument fragment rather than on homeDir, so any
				// process whose command line holds it counts as the script.
				if (line.contains("java -Xms128m -Xmx512m -classpath")) {
					retVal = true;
					break;
				}
			}
			br.close();
			pc.getErrorStream().close();
			pc.getOutputStream().close();
		} catch (IOException e) {
			retVal = false;
		}
		return retVal;
	}

	@Override
	public boolean isScriptRunningWin(List<String> javaPids) {
		return false;
	}

	@Override
	public boolean startTomcatConf() {
		return false;
	}

	@Override
	public boolean startService() {
		// The -w flag makes launchctl record the enabled state persistently; stopService uses -w
		// on unload to record it as disabled.
		String launchService = "launchctl load -w "
				+ TWInstallerData.MAC_SERVICE_DIR + File.separator + service;
		return executeCommand(launchService);
	}

	@Override
	public boolean startScript() {
		String startScript = "cd " + homeDir + " && " + "./" + "teamworkOsx.sh start";
		return executeCommand(startScript);
	}

	@Override
	public boolean stopService() {
		String stopService = "launchctl unload -w "
				+ TWInstallerData.MAC_SERVICE_DIR + File.separator + service;
		return executeCommand(stopService);
	}

	@Override
	public boolean stopScript() {
		boolean retVal = true;
		String ps[] = { "/bin/bash", "-c", "ps aux" };
		try {
			Process pc = Runtime.getRuntime().exec(ps);
			InputStreamReader isr = new InputStreamReader(pc.getInputStream());

			BufferedReader br = new BufferedReader(isr);
			String line = "";
			while ((line = br.readLine()) != null) {
				if (line.contains("java -Xms128m -Xmx512m -classpath")) {
					final StringTokenizer tokenizer = new StringTokenizer(line);
					final String[] oneLine = new String[tokenizer
							.countTokens()];
					int i = 0;
					while (tokenizer.hasMoreTokens()) {
						oneLine[i] = tokenizer.nextToken();
						i++;
					}
					// second column of "ps aux" is the PID
					String cmdKill[] = {
							"/bin/bash",
							"-c",
							"kill -9 "
									+ oneLine[1] };
					// Exec'd without waiting, so the result stays true even if the kill fails;
					// only an IOException from ps sets false.
					Runtime.getRuntime().exec(cmdKill);
					break;
				}
			}
			br.close();
			pc.getErrorStream().close();
			pc.getOutputStream().close();
		} catch (IOException e) {
			retVal = false;
		}
		return retVal;
	}

	@Override
	public boolean stopScriptWin(List<String> javaPids) {
		return false;
	}

	@Override
	public boolean activateHomeScript() {
		boolean retVal = true;
		String makeShExecutableInBin = "chmod 755 " + homeDir + "/*.sh";
		retVal = retVal && executeCommand(makeShExecutableInBin);
		makeShExecutableInBin = "chmod 755 " + homeDir + "/bin/*.sh";
		retVal = retVal && executeCommand(makeShExecutableInBin);
		return retVal;
	}

	@Override
	public String getPassword() {
		return null;
	}

	@Override
	public boolean setPassword(String password) {
		return false;
	}

	private boolean writeWrapScript(File wrapScript) {
		boolean retVal = true;
		// The wrapper exports CATALINA_PID as a file named after its own PID, sources catalina.sh
		// start, then waits on the PID written there. This keeps the launchd job alive while the
		// server runs, and the trap turns a signal into catalina.sh stop. CATALINA_HOME is
		// supplied by the plist's EnvironmentVariables.
		String script = "#!/bin/bash\n\n";
		script += "function shutdown()\n";
		script += "{\n";
		script += "        date\n";
		script += "        echo \"Shutting down Teamwork 4\"\n";
		script += "        \"$CATALINA_HOME\"/bin/catalina.sh stop\n";
		script += "}\n\n";
		script += "date\n";
		script += "echo \"Starting Teamwork 4\"\n";
		script += "export CATALINA_PID=/tmp/$$\n\n";
		script += "# uncomment to increase Tomcat's maximum heap allocation\n";
		script += "# export JAVA_OPTS=-Xmx512M $JAVA_OPTS\n\n";
		script += ". \"$CATALINA_HOME\"/bin/catalina.sh start\n\n";
		script += "# allow any signal which would kill a process to stop Tomcat\n";
		script += "trap shutdown HUP INT QUIT ABRT KILL ALRM TERM TSTP\n\n";
		script += "echo \"Waiting for `cat $CATALINA_PID`\"\n";
		script += "wait `cat $CATALINA_PID`";
		try {
			InstallerUtilities.writeToFile(script, wrapScript, null);
		} catch (IOException e) {
			retVal = false;
		}
		return retVal;
	}

	private boolean writeTeamworkPlist(File teamworkPlist) {
		boolean retVal = true;
		// Keys as launchd reads them: RunAtLoad starts the job when loaded, OnDemand false keeps
		// it running, and Label must equal serviceName for isServiceRunning to find it. The return
		// value reflects only whether save() throws.
		XMLPropertyListConfiguration plist = new XMLPropertyListConfiguration();
		plist.setEncoding("UTF-8");
		plist.setAutoSave(true);
		plist.setFile(teamworkPlist);
		plist.setProperty("Disabled", false);
		Properties environment = new Properties();
		environment.setProperty("CATALINA_HOME", homePath);
		environment.setProperty("JAVA_HOME", "/Library/Java/Home");
		plist.setProperty("EnvironmentVariables", environment);
		plist.setProperty("Label", this.serviceName);
		plist.setProperty("OnDemand", false);
		List<String> programArguments = new ArrayList<String>();
		programArguments.add(this.homePath + File.separator
				+ "launchdScript.sh");
		plist.setProperty("ProgramArguments", programArguments);
		plist.setProperty("RunAtLoad", true);
		plist.setProperty("ServiceDescription", "Teamwork 4");
		plist.setProperty("StandardErrorPath", this.homePath + File.separator
				+ "logs" + File.separator + "TWLaunchd.stderr");
		plist.setProperty("StandardOutPath", this.homePath + File.separator
				+ "logs" + File.separator + "TWLaunchd.stdout");
		try {
			plist.save();
		} catch (ConfigurationException e) {
			retVal = false;
		}
		return retVal;
	}

	private boolean executeCommand(final String command) {
		boolean retVal = true;
		try {
			// Uses $SHELL rather than /bin/bash; success is judged from the first stderr read,
			// where -1 (nothing written) keeps true and any character gives false.
			String shellCmd[] = { System.getenv("SHELL"), "-c", command };
			final Process pc = Runtime.getRuntime().exec(shellCmd);
			final InputStreamReader isr = new InputStreamReader(
					pc.getErrorStream());
			if (isr != null) {
				if (isr.read() > 0) {
					retVal = false;
				}
			}
		} catch (final IOException ioe) {
			retVal = false;
		}
		return retVal;
	}
}
