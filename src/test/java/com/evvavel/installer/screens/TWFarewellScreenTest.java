/*
 * Checks the addresses TWFarewellScreen shows. The local address is localhost with the tree's HTTP
 * port, and the network address uses the host name until global.properties sets
 * PUBLIC_SERVER_NAME. A second activated call picks up the changed file.
 */
package com.evvavel.installer.screens;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evvavel.installer.Fixtures;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Path;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TWFarewellScreenTest {
	@TempDir
	Path dir;

	@Test
	void theAddressesUseThePortAndThePublicServerNameOrTheHostName() throws Exception {
		File home = Fixtures.home(dir);
		TWFarewellScreen screen = new TWFarewellScreen();
		screen.setInstallerContext(Fixtures.context(home));
		screen.createComponent();
		screen.activated();
		Object form = Fixtures.field(screen, "sumForm");
		// 8080 is the HTTP connector in the Fixtures server.xml, not its 8005 shutdown port.
		assertEquals("http://localhost:8080", ((JLabel) Fixtures.field(form, "localAddress")).getText());
		assertEquals("http://" + InetAddress.getLocalHost().getHostName() + ":8080", ((JLabel) Fixtures.field(form, "networkAddress")).getText());

		Fixtures.write(dir, "webapps/ROOT/commons/settings/global.properties", "PUBLIC_SERVER_NAME=tw.example.org\n");
		screen.activated();
		assertEquals("http://tw.example.org:8080", ((JLabel) Fixtures.field(form, "networkAddress")).getText());
	}
}
