package com.evvavel.installer;

import com.install4j.api.context.InstallationComponentSetup;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.Console;
import com.install4j.api.screens.Screen;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Installation trees, the data store under /var/lib, and the installer's context and console, as
 * the tests need them. As an extension it puts the machine's data store and user.home back as they
 * were before each test.
 */
public class Fixtures implements BeforeEachCallback, AfterEachCallback {
	public static final String SERVER_XML = "<Server port=\"%d\" shutdown=\"SHUTDOWN\"><Service name=\"Catalina\">"
			+ "<Connector port=\"8080\" protocol=\"HTTP/1.1\" maxHttpHeaderSize=\"8192\"/>"
			+ "<Connector port=\"8009\" protocol=\"AJP/1.3\"/></Service></Server>";
	private static final Path STORE = Paths.get("/var/lib/Teamwork/Teamwork.conf");
	private byte[] keptStore;
	private boolean storeDirExisted;
	private String userHome;

	/**
	 * An installation tree with the files the installer reads and writes.
	 */
	public static File home(Path dir) throws IOException {
		write(dir, "webapps/ROOT/WEB-INF/config.properties", "");
		write(dir, "webapps/ROOT/WEB-INF/lic.properties", "");
		write(dir, "webapps/ROOT/commons/settings/global.properties", "SELECT_LANG=en\nMAIL_SMTP=mail.example.org\n");
		write(dir, "webapps/ROOT/commons/settings/Platform.number", "build=7187\n");
		write(dir, "conf/server.xml", String.format(SERVER_XML, 8005));
		write(dir, "work/Catalina/localhost/cached.txt", "x");
		return dir.toFile();
	}

	/**
	 * A copy of the payload that the build lays out: Tomcat and the stand-in web application.
	 */
	public static File payload(Path dir) throws IOException {
		Path payload = Paths.get("target/payload");
		try (Stream<Path> files = Files.walk(payload)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, dir.resolve(payload.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		linkJre(dir.toFile());
		return dir.toFile();
	}

	public static String freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return String.valueOf(socket.getLocalPort());
		}
	}

	/**
	 * A program that sleeps for a minute, to run as the installation's JVM.
	 */
	public static void writeSleeper(Path dir) throws IOException {
		write(dir, "Sleep.java", "class Sleep { public static void main(String[] a) throws Exception { Thread.sleep(60000); } }");
	}

	/**
	 * Links the tree's jre/ to the running Java, as the installer brings its own.
	 */
	public static void linkJre(File home) throws IOException {
		Files.createSymbolicLink(home.toPath().resolve("jre"), Paths.get(System.getProperty("java.home")));
	}

	public static void write(Path dir, String path, String text) throws IOException {
		Path file = dir.resolve(path);
		Files.createDirectories(file.getParent());
		Files.write(file, text.getBytes(StandardCharsets.UTF_8));
	}

	public static String read(File home, String path) throws IOException {
		return new String(Files.readAllBytes(home.toPath().resolve(path)), StandardCharsets.UTF_8);
	}

	public static boolean waitFor(java.util.function.BooleanSupplier condition, int seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		return condition.getAsBoolean();
	}

	public void beforeEach(ExtensionContext context) throws IOException {
		userHome = System.getProperty("user.home");
		storeDirExisted = Files.exists(STORE.getParent());
		keptStore = Files.exists(STORE) ? Files.readAllBytes(STORE) : null;
		Files.deleteIfExists(STORE);
	}

	public void afterEach(ExtensionContext context) throws IOException {
		System.setProperty("user.home", userHome);
		if (keptStore != null) {
			Files.createDirectories(STORE.getParent());
			Files.write(STORE, keptStore);
		} else {
			Files.deleteIfExists(STORE);
			if (!storeDirExisted) {
				Files.deleteIfExists(STORE.getParent());
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	/**
	 * A context over the installation directory. Variables are kept in a map; the id of the screen
	 * chosen with gotoScreen is kept as variable "screen", and component "229" starts selected.
	 */
	public static InstallerContext context(File dir) {
		return (InstallerContext) context(InstallerContext.class, dir);
	}

	public static UninstallerContext uninstallerContext(File dir) {
		return (UninstallerContext) context(UninstallerContext.class, dir);
	}

	private static Object context(Class<?> type, File dir) {
		final Map<String, Object> state = new HashMap<String, Object>();
		state.put("dir", dir);
		return Proxy.newProxyInstance(Fixtures.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getInstallationDirectory":
				return state.get("dir");
			case "setInstallationDirectory":
				return state.put("dir", args[0]);
			case "getVariable":
				return state.get(args[0]);
			case "setVariable":
				return state.put((String) args[0], args[1]);
			case "gotoScreen":
				return state.put("screen", args[0].toString());
			case "getScreenById":
				return Proxy.newProxyInstance(Fixtures.class.getClassLoader(), new Class<?>[] { Screen.class }, (p, m, a) -> args[0]);
			case "getInstallationComponentById":
				String key = "selected" + args[0];
				return Proxy.newProxyInstance(Fixtures.class.getClassLoader(), new Class<?>[] { InstallationComponentSetup.class },
						(p, m, a) -> m.getName().equals("setSelected") ? state.put(key, a[0]) : !Boolean.FALSE.equals(state.get(key)));
			default:
				throw new UnsupportedOperationException(method.getName());
			}
		});
	}

	/**
	 * A console that answers from the script and prints into out: a line for readLine, "y" for
	 * yes or ok, a number for askOption. The end of the script cancels.
	 */
	public static Console console(StringBuilder out, String... answers) {
		final Deque<String> script = new ArrayDeque<String>(Arrays.asList(answers));
		return (Console) Proxy.newProxyInstance(Fixtures.class.getClassLoader(), new Class<?>[] { Console.class }, (proxy, method, args) -> {
			if (method.getName().startsWith("print")) {
				out.append(args == null ? "" : args[0]).append('\n');
				return null;
			}
			if (args != null) {
				out.append(args[0]).append('\n');
			}
			if (script.isEmpty()) {
				throw new UserCanceledException();
			}
			String answer = script.poll();
			switch (method.getName()) {
			case "askYesNo":
			case "askOkCancel":
				return answer.equals("y");
			case "askOption":
				return Integer.valueOf(answer);
			default:
				return answer;
			}
		});
	}
}
