/*
 * Runs the server on Windows either as a service or as a batch script. The constructor resolves
 * the Tomcat binary and bin directory through InstallerUtilities.getFilesLocation and suffixes
 * names with the port. installService removes any existing service, installs it with service.bat,
 * then updates its settings through the service executable. Service state comes from `sc query`,
 * and the script-mode methods find java.exe rows in `tasklist` and end them with taskkill. Each
 * command is run without a shell wrapper unless it names cmd.exe, and executeCommand judges
 * success from the child's error stream.
 */
package com.evvavel.installer.manager;

import com.evvavel.installer.tools.InstallerUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class ServiceManagerWin implements ServiceManager {
	private String homeDir = "";
	private String tomcatExe = "";
	private String tomcatBinDir = "";
	private String port = "";
	private String serviceName = "teamwork";
	private String installService = "service.bat install teamwork";
	private String removeService = "service.bat remove teamwork";
	private String jvm = "";

	public ServiceManagerWin(final String homeDir, final String port) {
		this.homeDir = homeDir;
		Map<String, String> fileLoc = InstallerUtilities
				.getFilesLocation(homeDir);
		// Both values come from the map keyed by file name; if a key is absent the field holds
		// null and the commands built from it carry "null".
		tomcatExe = fileLoc.get("tomcat6.exe");
		tomcatBinDir = fileLoc.get("bin");
		jvm = homeDir + File.separator + "jre" + File.separator + "bin"
				+ File.separator + "client" + File.separator + "jvm.dll";
		// With port 8080, port becomes "-8080" for the display name, while the service name and
		// both service.bat commands gain "8080" with no separator.
		if (port != null && !port.equalsIgnoreCase("")) {
			this.port = "-" + port;
			this.serviceName += port;
			this.installService += port;
			this.removeService += port;
		}
	}

	@Override
	public boolean installService() {
		// Clears an earlier install so the new one can register; its result is not used.
		this.removeService();
		boolean retVal = true;
		String description = "Teamwork is a proven, reliable and friendly web based "
				+ "software solution for managing work and communication in any "
				+ "field. Groupware and project management features are used in "
				+ "an integrated environment, from which you can coordinate and "
				+ "manage hundreds of projects at once. Teamwork is easy to use, "
				+ "so that an extended team can contribute; it is also capable of "
				+ "handling complex projects. ";
		// service.bat is run from the Tomcat bin directory found by getFilesLocation; /d also
		// changes the drive.
		String[] commandAndParameters = {
				"cmd.exe",
				"/C",
				"cd /d " + this.tomcatBinDir + " && " + this.installService };
		retVal = retVal && executeCommand(commandAndParameters);
		// set Display Name, description, Startup Type to automatic, and JVM
		String[] update = { this.tomcatExe, "//US//" + this.serviceName,
				"++DisplayName=" + "Teamwork" + this.port,
				"++Description=" + description, "++Startup=auto",
				"++Jvm=" + this.jvm };
		retVal = retVal && executeCommand(update);
		return retVal;
	}

	@Override
	public boolean isServiceInstalled() {
		boolean retVal = false;
		// Any output line containing the name counts, so "teamwork" also matches a longer ported
		// name. An IOException is printed and yields false.
		String[] test = { "cmd.exe", "/C", "sc", "query", this.serviceName };
		BufferedReader br;
		Process pc;
		try {
			pc = Runtime.getRuntime().exec(test);
			InputStreamReader isr = new InputStreamReader(pc.getInputStream());
			br = new BufferedReader(isr);
			String line = null;
			while ((line = br.readLine()) != null) {
				if (line.contains(this.serviceName)) {
					retVal = true;
					break;
				}
			}
			br.close();
			pc.getErrorStream().close();
			pc.getOutputStream().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return retVal;
	}

	@Override
	public boolean removeService() {
		if (this.isServiceInstalled()) {
			String[] commandAndParameters = { "cmd.exe", "/C",
					"cd /d " + this.tomcatBinDir + " && " + this.removeService };
			return executeCommand(commandAndParameters);
		} else {
			// Nothing to remove counts as success.
			return true;
		}
	}

	@Override
	public boolean isServiceRunning() {
		boolean retVal = false;
		String[] test = { "cmd.exe", "/C", "sc", "query", this.serviceName };
		BufferedReader br;
		Process pc;
		try {
			pc = Runtime.getRuntime().exec(test);
			InputStreamReader isr = new InputStreamReader(pc.getInputStream());
			br = new BufferedReader(isr);
			String line = null;
			while ((line = br.readLine()) != null) {
				// Looks for the STATE line that sc prints; any other state or an IOException
				// leaves false.
				if (line.contains("RUNNING")) {
					retVal = true;
					break;
				}
			}
			br.close();
			pc.getErrorStream().close();
			pc.getOutputStream().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return retVal;
	}

	@Override
	public boolean isScriptRunning() {
		return false;
	}

	@Override
	public boolean isScriptRunningWin(final List<String> javaPids) {
		boolean retVal = false;
		String[] cmdList = { "cmd.exe", "/C", "tasklist" };
		Process pc;
		InputStreamReader isr;
		BufferedReader br;
		try {
			pc = Runtime.getRuntime().exec(cmdList);
			isr = new InputStreamReader(pc.getInputStream());
			br = new BufferedReader(isr);
			String line = null;
			boolean getLine = false;
			// getLine turns on at the first cmd.exe row and stays on, so every java.exe row after
			// it is considered. Rows whose PID (column 1) is in javaPids are skipped and scanning
			// goes on; the first unknown one returns true.
			while ((line = br.readLine()) != null) {
				if (line.contains("cmd.exe")) {
					getLine = true;
				}
				if (getLine && line.contains("java.exe")) {
					final StringTokenizer tokenizer = new StringTokenizer(
							line);
					final String[] oneLine = new String[tokenizer
							.countTokens()];
					int i = 0;
					while (tokenizer.hasMoreTokens()) {
						oneLine[i] = tokenizer.nextToken();
						i++;
					}
					// skip java processes that were already known
					if (javaPids != null && javaPids.contains(oneLine[1])) {
						continue;
					}
					retVal = true;
					break;
				}
			}
			br.close();
			pc.getErrorStream().close();
			pc.getOutputStream().close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return retVal;
	}

	@Override
	public boolean startTomcatConf() {
		String[] commandAndParameters = {
				this.tomcatBinDir + "\\tomcat6w.exe",
				"//ES//" + this.serviceName };
		return executeCommand(commandAndParameters);
	}

	@Override
	public boolean startService() {
		String[] commandAndParameters = { "cmd.exe", "/C",
				"net start " + this.serviceName };
		return executeCommand(commandAndParameters);
	}

	@Override
	public boolean startScript() {
		String[] commandAndParameters = {
				"cmd.exe",
				"/C",
				"cd /d " + this.homeDir + " && " + "teamworkWinStart.bat" };
		return executeCommand(commandAndParameters);
	}

	@Override
	public boolean stopService() {
		// //SS// stops the named service.
		String[] commandAndParameters = { this.tomcatExe,
				"//SS//" + this.serviceName };
		return executeCommand(commandAndParameters);
	}

	@Override
	public boolean stopScript() {
		// Unlike stopScriptWin, no PID list is consulted: the first java.exe row after any cmd.exe
		// row is force-killed. With no match, or after an IOException that is only printed, the
		// result stays true.
		boolean retVal = true;
		String[] cmdList = { "cmd.exe", "/C", "tasklist" };
		Process pc;
		InputStreamReader isr;
		BufferedReader br;
		try {
			pc = Runtime.getRuntime().exec(cmdList);
			isr = new InputStreamReader(pc.getInputStream());
			br = new BufferedReader(isr);
			String line = null;
			boolean getLine = false;
			while ((line = br.readLine()) != null) {
				if (line.contains("cmd.exe")) {
					getLine = true;
				}
				if (getLine && line.contains("java.exe")) {
					final StringTokenizer tokenizer = new StringTokenizer(
							line);
					final String[] oneLine = new String[tokenizer
							.countTokens()];
					int i = 0;
					while (tokenizer.hasMoreTokens()) {
						oneLine[i] = tokenizer.nextToken();
						i++;
					}
					// second column of "tasklist" is the PID
					String[] cmdKill = { "cmd.exe", "/C", "taskkill",
							"/F", "/PID",
							oneLine[1] };
					retVal = executeCommand(cmdKill);
					break;
				}
			}
			br.close();
			pc.getErrorStream().close();
			pc.getOutputStream().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return retVal;
	}

	@Override
	public boolean stopScriptWin(final List<String> javaPids) {
		boolean retVal = true;
		String[] cmdList = { "cmd.exe", "/C", "tasklist" };
		Process pc;
		InputStreamReader isr;
		BufferedReader br;
		try {
			pc = Runtime.getRuntime().exec(cmdList);
			isr = new InputStreamReader(pc.getInputStream());
			br = new BufferedReader(isr);
			String line = null;
			// Only the row right after each cmd.exe row is examined, since it is read here and
			// consumed. E.g. rows cmd.exe 100, java.exe 200 with javaPids [200] are skipped, and
			// the scan continues. The first java.exe with an unknown PID is killed and ends the
			// loop.
			while ((line = br.readLine()) != null) {
				if (line.contains("cmd.exe")) {
					if ((line = br.readLine()) != null) {
						if (line.contains("java.exe")) {
							final StringTokenizer tokenizer = new StringTokenizer(
									line);
							final String[] oneLine = new String[tokenizer
									.countTokens()];
							int i = 0;
							while (tokenizer.hasMoreTokens()) {
								oneLine[i] = tokenizer.nextToken();
								i++;
							}
							if (javaPids == null
									|| !javaPids.contains(oneLine[1])) {
								String[] cmdKill = { "cmd.exe", "/C",
										"taskkill", "/F", "/PID",
										oneLine[1] };
								retVal = executeCommand(cmdKill);
								break;
							}
						}
					}
				}
			}
			br.close();
			pc.getErrorStream().close();
			pc.getOutputStream().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return retVal;
	}

	@Override
	public boolean activateHomeScript() {
		return false;
	}

	@Override
	public String getPassword() {
		return null;
	}

	@Override
	public boolean setPassword(String password) {
		return false;
	}

	/**
	 * No shell is involved unless the array names cmd.exe, so each element reaches the program as
	 * one argument. Success is judged from the first stderr byte: -1 (closed unwritten) keeps
	 * true, any byte gives false, and the exit code is not read.
	 */
	private boolean executeCommand(final String[] commandAndParameters) {
		boolean retVal = true;
		Process pc;
		try {
			pc = Runtime.getRuntime().exec(commandAndParameters);
			InputStream er = pc.getErrorStream();
			if (er != null) {
				if (er.read() > 0) {
					retVal = false;
				}
			}
		} catch (IOException e) {
			retVal = false;
		}
		return retVal;
	}

}
