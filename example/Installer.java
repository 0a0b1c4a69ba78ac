/*
 * Example: does the installer's part, and no more, so that the screens run here as a user meets
 * them. The real installer is made by the install4j compiler, which the registry doesn't serve.
 * After the build (see README.md):
 *   java -cp "target/classes:$(cat target/classpath.txt)" example/Installer.java MODE DIRECTORY
 * MODE is gui, console, unattended or uninstall (a window); DIRECTORY the installation directory.
 */

import com.evvavel.installer.screens.TWConfigurationScreen;
import com.evvavel.installer.screens.TWConfirmUpdateDir;
import com.evvavel.installer.screens.TWDatabaseScreen;
import com.evvavel.installer.screens.TWFarewellScreen;
import com.evvavel.installer.screens.TWInstallationLocation;
import com.evvavel.installer.screens.TWLaunchScriptScreen;
import com.evvavel.installer.screens.TWLicenseScreen;
import com.evvavel.installer.screens.TWOpenScreen;
import com.evvavel.installer.screens.TWRestoreConfigurationScreen;
import com.evvavel.installer.screens.TWUninstallerWelcome;
import com.evvavel.installer.tools.InstallerUtilities;
import com.install4j.api.context.InstallationComponentSetup;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.Console;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.api.screens.Screen;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class Installer {
    /**
     * Resolved against the working directory when the class loads, so the example must be started
     * from the project root.
     */
    private static final Path PAYLOAD = Paths.get("target/payload").toAbsolutePath();
    /** Variables, the installation directory ("dir") and whether component 229 is selected. */
    private static final Map<String, Object> state = new HashMap<>();
    /**
     * Screens in the order they were added; the first is where both window and console start, and
     * following() steps through it by index.
     */
    private static final List<Screen> order = new ArrayList<>();
    /**
     * Only screens given an id, for getScreenById and for recognising "228", "6" and "646" in
     * following() and leave().
     */
    private static final Map<String, Screen> byId = new HashMap<>();
    /**
     * Caches each screen's component so that createComponent runs once however often the screen is
     * shown.
     */
    private static final Map<Screen, JComponent> components = new HashMap<>();
    /**
     * Screens shown before the current one, pushed by show(..., true) and popped by the Previous
     * button.
     */
    private static final Deque<Screen> history = new ArrayDeque<>();
    /**
     * One reader shared by all console reads, so input buffered by one read is not lost to the
     * next.
     */
    private static final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    /** The screen chosen with gotoScreen during next() or handleConsole. */
    private static Screen jump;
    /**
     * True while a screen's own step runs; gotoScreen then only records jump and the caller moves
     * on. When false (window idle), gotoScreen shows the screen at once.
     */
    private static boolean inStep = true;
    private static Screen current;
    private static JFrame frame;
    private static final JLabel title = new JLabel(), subTitle = new JLabel();
    private static final JPanel center = new JPanel(new BorderLayout());
    private static final JButton previous = new JButton("Previous"), next = new JButton("Next"), cancel = new JButton("Cancel");

    /**
     * Expects two arguments, the mode and the directory.
     */
    public static void main(String[] args) throws Exception {
        String mode = args[0];
        // Stored as an absolute File; installFiles and the contexts cast it back to File.
        state.put("dir", new File(args[1]).getAbsoluteFile());
        if (mode.equals("uninstall")) {
            TWUninstallerWelcome welcome = new TWUninstallerWelcome();
            // The handler ignores which method is called and always returns the directory.
            welcome.setUninstallerContext(proxy(UninstallerContext.class, (p, m, a) -> state.get("dir")));
            order.add(welcome);
            // The window is built on the event thread; main returns and the Swing thread keeps the
            // program running.
            SwingUtilities.invokeLater(Installer::showWindow);
            return;
        }
        InstallationComponentSetup appServer = proxy(InstallationComponentSetup.class,
                (p, m, a) -> m.getName().equals("setSelected") ? state.put("229", a[0]) : !Boolean.FALSE.equals(state.get("229")));
        InstallerContext context = proxy(InstallerContext.class, (p, m, a) -> {
            switch (m.getName()) {
                case "getInstallationDirectory": return state.get("dir");
                case "setInstallationDirectory": return state.put("dir", a[0]);
                case "getVariable": return state.get(a[0]);
                case "setVariable": return state.put((String) a[0], a[1]);
                // Every component id gets the same proxy, which stands for component 229.
                case "getInstallationComponentById": return appServer;
                case "getScreenById": return byId.get(a[0]);
                case "gotoScreen": return gotoScreen((Screen) a[0]);
                default: throw new UnsupportedOperationException(m.getName());
            }
        });
        // The add order is the screen order. "640" and "6" come after "646", where following()
        // stops, so they are reached only through gotoScreen.
        add(null, new TWOpenScreen());
        add("228", new TWInstallationLocation());
        add(null, new TWLicenseScreen());
        add("643", new TWDatabaseScreen());
        add(null, new TWConfigurationScreen());
        add(null, new TWLaunchScriptScreen());
        add("646", new TWFarewellScreen());
        add("640", new TWConfirmUpdateDir());
        add("6", new TWRestoreConfigurationScreen());
        // Every added screen must implement InstallerScreen, or this cast fails.
        for (Screen screen : order) {
            ((InstallerScreen) screen).setInstallerContext(context);
        }
        if (mode.equals("gui")) {
            SwingUtilities.invokeLater(Installer::showWindow);
            return;
        }
        Console console = console();
        for (Screen screen = order.get(0); screen != null; ) {
            // Cleared so that a gotoScreen from the previous screen does not carry over.
            jump = null;
            boolean done;
            try {
                // inStep stays true in these modes, so gotoScreen only sets jump.
                done = mode.equals("console") ? screen.handleConsole(console) : screen.handleUnattended();
            } catch (UserCanceledException e) {
                // A cancel, such as end of input, counts as a refusal.
                done = false;
            }
            if (!done) {
                System.out.println("Installation canceled.");
                System.exit(1);
            }
            // A jump wins over the usual order; leave may install the files first, and a null
            // result ends the loop.
            screen = leave(screen, jump != null ? jump : following(screen));
        }
        System.out.println("Installation finished.");
        System.exit(0);
    }

    private static void add(String id, Screen screen) {
        order.add(screen);
        if (id != null) {
            byId.put(id, screen);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        // hashCode, equals and toString on the proxy also reach the handler, and a null returned
        // for a primitive return type throws NullPointerException.
        return (T) Proxy.newProxyInstance(Installer.class.getClassLoader(), new Class<?>[] {type}, handler);
    }

    /** The usual next screen: the next one in order, but "6" leads to "646", and "646" ends. */
    private static Screen following(Screen screen) {
        // From "6" the flow goes to "646" (the farewell), not to the next index.
        if (screen == byId.get("6")) {
            return byId.get("646");
        }
        int index = order.indexOf(screen);
        // For example, the license screen at index 2 leads to index 3 ("643"); "646" or the last
        // screen gives null, which ends the run.
        return screen == byId.get("646") || index == order.size() - 1 ? null : order.get(index + 1);
    }

    /** What install4j does between screens: it installs the files when leaving "228" and before "6". */
    private static Screen leave(Screen from, Screen to) throws IOException {
        // Files are installed when leaving "228", whatever comes next, or when entering "6" from
        // any screen. In uninstall mode byId is empty, so nothing is installed.
        if (from == byId.get("228") || (to != null && to == byId.get("6"))) {
            installFiles();
        }
        return to;
    }

    /**
     * Copies the payload into the installation directory, the application server (Tomcat) only
     * when component 229 is selected, and links jre/ to the running Java.
     */
    private static void installFiles() throws IOException {
        Path dir = ((File) state.get("dir")).toPath();
        // Same rule as the component proxy: unset means selected.
        boolean appServer = !Boolean.FALSE.equals(state.get("229"));
        // Files.walk visits PAYLOAD itself first and each directory before its contents, so the
        // installation directory and its parents exist before any copy.
        try (Stream<Path> files = Files.walk(PAYLOAD)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path relative = PAYLOAD.relativize(file);
                Path target = dir.resolve(relative.toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else if (appServer || relative.startsWith("webapps")) {
                    // REPLACE_EXISTING lets a second install over the same directory succeed.
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }
        Path jre = dir.resolve("jre");
        // NOFOLLOW_LINKS makes a dangling jre link count as present, so createSymbolicLink is not
        // called on it, where it would throw FileAlreadyExistsException.
        if (!Files.exists(jre, LinkOption.NOFOLLOW_LINKS)) {
            Files.createSymbolicLink(jre, Paths.get(System.getProperty("java.home")));
        }
    }

    private static Object gotoScreen(Screen screen) throws IOException {
        if (inStep) {
            jump = screen;
        } else {
            // When the window is idle, the step runs at once: files may be installed, the current
            // screen is pushed onto history and the target is shown.
            show(leave(current, screen), true);
        }
        // Becomes the proxy's return value.
        return null;
    }

    private static void showWindow() {
        frame = new JFrame("Teamwork installer (example)");
        title.setFont(title.getFont().deriveFont(Font.BOLD, 16f));
        JPanel header = new JPanel(new BorderLayout());
        header.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        header.add(title, BorderLayout.NORTH);
        header.add(subTitle, BorderLayout.SOUTH);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(previous);
        buttons.add(next);
        buttons.add(cancel);
        // Not remembered, so going back does not grow history; the button is hidden when history
        // is empty, so pop never meets an empty deque.
        previous.addActionListener(e -> show(history.pop(), false));
        next.addActionListener(e -> next());
        cancel.addActionListener(e -> System.exit(1));
        frame.add(header, BorderLayout.NORTH);
        frame.add(center, BorderLayout.CENTER);
        frame.add(buttons, BorderLayout.SOUTH);
        frame.setSize(820, 620);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // From here gotoScreen shows screens at once unless next() is running.
        inStep = false;
        // Not remembered, so history starts empty and Previous is hidden on the first screen.
        show(order.get(0), false);
        frame.setVisible(true);
    }

    /** Shows the screen: its component is created once, and activated() runs each time. */
    private static void show(Screen screen, boolean remember) {
        if (remember) {
            history.push(current);
        }
        current = screen;
        // createComponent runs only the first time a screen is shown; later visits reuse the same
        // component and its entered values.
        JComponent component = components.computeIfAbsent(screen, Screen::createComponent);
        title.setText(screen.getTitle());
        subTitle.setText(screen.getSubTitle());
        center.removeAll();
        center.add(component, BorderLayout.CENTER);
        // Hidden when there is nothing to go back to, even if the screen allows it.
        previous.setVisible(screen.isPreviousVisible() && !history.isEmpty());
        next.setVisible(screen.isNextVisible());
        cancel.setVisible(screen.isCancelVisible());
        screen.activated();
        // Needed after swapping children, or the old layout and paint remain.
        center.revalidate();
        center.repaint();
    }

    private static void next() {
        jump = null;
        // Set during the step so that gotoScreen inside current.next() records jump instead of
        // showing a screen in the middle of it.
        inStep = true;
        boolean done = current.next();
        inStep = false;
        // A false result keeps the user on the same screen.
        if (!done) {
            return;
        }
        try {
            Screen to = leave(current, jump != null ? jump : following(current));
            if (to != null) {
                show(to, true);
                return;
            }
            // Reached only after the last screen (to is null).
            if (current instanceof TWUninstallerWelcome) {
                // the uninstaller deletes the files; the link to the running Java goes first
                Files.deleteIfExists(((File) state.get("dir")).toPath().resolve("jre"));
                InstallerUtilities.deleteDir((File) state.get("dir"));
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Any I/O failure while installing or deleting ends with code 1, the same as cancel.
            System.exit(1);
        }
        System.exit(0);
    }

    /** A Console on stdin and stdout; the end of input cancels. */
    private static Console console() {
        return proxy(Console.class, (p, m, a) -> {
            switch (m.getName()) {
                case "print": System.out.print(a[0]); return null;
                // Proxy passes null as the argument array for the no-argument println.
                case "println": System.out.println(a == null ? "" : a[0]); return null;
                case "printHeader": System.out.println("\n=== " + a[0] + " ==="); return null;
                case "readLine": return readLine();
                // Only an answer starting with lowercase "y" is yes; "Y", "yes " with leading text
                // or an empty line all count as no.
                case "askYesNo": System.out.println(a[0] + " [y/n]"); return readLine().trim().startsWith("y");
                case "askOkCancel": System.out.println(a[0] + " [o=ok/c=cancel]"); return readLine().trim().startsWith("o");
                // Only the message, options and keys are used. The question repeats until the
                // answer equals a key exactly; with keys "1" to "5", "3" returns 2. keys must be
                // at least as long as options.
                case "askOption":
                    String[] options = (String[]) a[1], keys = (String[]) a[2];
                    while (true) {
                        System.out.println(a[0]);
                        for (int i = 0; i < options.length; i++) {
                            System.out.println("  " + keys[i] + ") " + options[i]);
                        }
                        String answer = readLine().trim();
                        for (int i = 0; i < keys.length; i++) {
                            if (keys[i].equals(answer)) {
                                return i;
                            }
                        }
                    }
                default: throw new UnsupportedOperationException(m.getName());
            }
        });
    }

    private static String readLine() throws IOException, UserCanceledException {
        String line = in.readLine();
        // End of input becomes a cancel, which main turns into exit code 1.
        if (line == null) {
            throw new UserCanceledException();
        }
        return line;
    }
}
