/*
 * Runs the server on Linux through bash. The start, detect, stop and chmod methods do the work: a
 * start script in homeDir, a `ps aux` scan for the bundled JRE under homeDir, and chmod 755 on the
 * home scripts. The service, password and Windows-only methods return false or null without
 * running anything. startScript and activateHomeScript go through executeCommand, which judges
 * success from the child's error stream.
 */
package com.evvavel.installer.manager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.StringTokenizer;

public class ServiceManagerLinux implements ServiceManager {
	private String homeDir = "";
	private String serviceDir = "";

	public ServiceManagerLinux(String homeDir, final String port) {
		this.homeDir = homeDir;
		this.serviceDir = "";
	}

	@Override
	public boolean installService() {
		return false;
	}

	@Override
	public boolean isServiceInstalled() {
		return false;
	}

	@Override
	public boolean removeService() {
		return false;
	}

	@Override
	public boolean isServiceRunning() {
		return false;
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
				// The trailing space means only that java binary followed by arguments matches;
				// e.g. homeDir /opt/app looks for "/opt/app/jre/bin/java ". An IOException from ps
				// gives false.
				if (line.contains(homeDir + "/jre/bin/java ")) {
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
	public boolean isScriptRunningWin(final List<String> javaPids) {
		return false;

	}

	@Override
	public boolean startTomcatConf() {
		return false;
	}

	@Override
	public boolean startService() {
		return false;
	}

	@Override
	public boolean startScript() {
		// homeDir is quoted in the shell string, so a path containing spaces stays one argument.
		String startScript = "cd \"" + homeDir + "\" && " + "./"
		        + "teamworkLinux.sh start";
		return executeCommand(startScript);
	}

	@Override
	public boolean stopService() {
		return false;
	}

	@Override
	public boolean stopScript() {
		// Stays true when no row matches; only an IOException while listing processes sets false,
		// and the kill's outcome is not read.
		boolean retVal = true;
		String ps[] = { "/bin/bash", "-c", "ps aux" };
		try {
			Process pc = Runtime.getRuntime().exec(ps);
			InputStreamReader isr = new InputStreamReader(pc.getInputStream());

			BufferedReader br = new BufferedReader(isr);
			String line = "";
			while ((line = br.readLine()) != null) {
				if (line.contains(homeDir + "/jre/bin/java ")) {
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
					        "kill -9 " + oneLine[1] };
					// Only the first matching row is killed; the scan stops here.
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
	public boolean activateHomeScript() {
		boolean retVal = true;
		String makeShExecutableInBin = "chmod 755 \"" + homeDir + "\"/*.sh";
		retVal = retVal && executeCommand(makeShExecutableInBin);
		makeShExecutableInBin = "chmod 755 \"" + homeDir + "\"/bin/*.sh";
		retVal = retVal && executeCommand(makeShExecutableInBin);
		return retVal;
	}

	@Override
	public boolean stopScriptWin(final List<String> javaPids) {
		return false;
	}

	@Override
	public String getPassword() {
		return null;
	}

	@Override
	public boolean setPassword(final String password) {
		return false;
	}

	private boolean executeCommand(final String command) {
		// Success comes from stderr alone: read() returns -1 when the child closes stderr
		// unwritten, keeping true, while any character written makes it false; the call blocks
		// until one of these happens.
		boolean retVal = true;
		try {
			String shellCmd[] = { "/bin/bash", "-c", command };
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
