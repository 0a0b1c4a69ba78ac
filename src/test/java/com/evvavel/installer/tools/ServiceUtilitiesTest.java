/*
 * Tests ServiceUtilities with a temp directory as the installation home. activateHomeScript must
 * make the start script and bin/catalina.sh executable. A script that launches a background JVM
 * from the home's jre must then be started, detected as running and stopped.
 */
package com.evvavel.installer.tools;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvavel.installer.Fixtures;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServiceUtilitiesTest {
	@TempDir
	Path dir;

	@Test
	void activateHomeScriptMakesTheScriptsExecutable() throws Exception {
		Fixtures.write(dir, "teamworkLinux.sh", "");
		Fixtures.write(dir, "bin/catalina.sh", "");
		assertTrue(new ServiceUtilities(dir.toString(), "").activateHomeScript());
		assertTrue(dir.resolve("teamworkLinux.sh").toFile().canExecute());
		assertTrue(dir.resolve("bin/catalina.sh").toFile().canExecute());
	}

	@Test
	void theStartScriptRunsAndItsJvmIsFoundAndStopped() throws Exception {
		File home = dir.toFile();
		Fixtures.linkJre(home);
		Fixtures.writeSleeper(dir);
		// The script touches a marker file and then starts Sleep.java in the background with nohup
		// and all streams redirected, so startScript returns while the JVM keeps running.
		Fixtures.write(dir, "teamworkLinux.sh", "touch started\nnohup \"$PWD/jre/bin/java\" Sleep.java >/dev/null 2>&1 </dev/null &\n");
		ServiceUtilities serviceUtil = new ServiceUtilities(home.getPath(), "8080");
		// Before the start, no JVM from this home's jre exists, so detection must report nothing
		// running.
		assertFalse(serviceUtil.isScriptRunning());
		serviceUtil.activateHomeScript();

		serviceUtil.startScript();
		assertTrue(new File(home, "started").exists());
		assertTrue(Fixtures.waitFor(serviceUtil::isScriptRunning, 10));
		assertTrue(serviceUtil.stopScript());
		// stopScript returning true is not enough; the test polls until the JVM is actually gone.
		assertTrue(Fixtures.waitFor(() -> !serviceUtil.isScriptRunning(), 10));
	}
}
