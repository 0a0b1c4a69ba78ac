/*
 * Starts Tomcat's Bootstrap class in a separate JVM and mirrors that process's console output into
 * a Swing text area. run builds a command and environment for the current OS and launches them
 * with Runtime.exec. It then starts two StreamGobbler threads, one for each output stream, and
 * blocks until the process ends. Both gobblers are inner classes and write into the same text
 * area. I/O and interruption failures are only printed as stack traces.
 */
package com.evvavel.installer.components;

import com.install4j.api.Util;
import com.evvavel.installer.tools.InstallerUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import javax.swing.JTextArea;

public class TWTomcatLaunch implements Runnable {
    /**
     * Handle to the launched Tomcat process, set once run has called exec.
     */
    Process proc;
    private JTextArea output;
    private String homeDirectory;

    public TWTomcatLaunch(JTextArea log, String twHome) {
        super();
        output = log;
        homeDirectory = twHome;
    }


    /**
     * Blocks in waitFor until the Tomcat process exits, so a direct call holds the calling thread
     * for that whole time.
     */
    public void run() {
        try {
            // Both arrays are filled only on Windows, Linux or macOS.
            String cmd[] = new String[0];
            String envp[] = new String[0];

            Map<String, String> filesLoc = InstallerUtilities.getFilesLocation(homeDirectory);
            // The working directory is the bin folder from the install layout; the relative ..
            // paths in the Windows and macOS environments resolve against it.
            File dir = new File(filesLoc.get("bin"));
            if (Util.isWindows()){ // Windows
                cmd = new String[] {"cmd.exe", "/C",
                                    "%JAVA_HOME%\\bin\\java -Xms128m -Xmx512m -classpath \"%CLASSPATH%\" -Dcatalina.base=\"%CATALINA_BASE%\" -Dcatalina.home=\"%CATALINA_HOME%\" -Djava.io.tmpdir=\"%CATALINA_TMPDIR%\" %MAINCLASS% start"};

                // A non-null envp replaces the inherited environment, so the child sees only these
                // variables, which cmd.exe expands in the command line.
                envp = new String[] {"BASEDIR=..", "CATALINA_BASE=..", "CATALINA_HOME=..", "CATALINA_TMPDIR=..\\temp",
                                     "JAVA_HOME=..\\jre", "CLASSPATH=..\\jdk\\lib\\tools.jar;..\\bin\\bootstrap.jar;..\\bin\\tomcat-juli.jar",
                                     "MAINCLASS=org.apache.catalina.startup.Bootstrap", "SYSTEMROOT=c:\\Windows"};
            } else if(Util.isLinux()) {   // Linux
                // exec makes bash replace itself with java, so proc is the Tomcat JVM; every path
                // is absolute, built from homeDirectory.
                cmd = new String[] {"/bin/bash", "-c",
                                    "exec \"" + homeDirectory + "/jre/bin/java\"  -Xms128m -Xmx512m -classpath \"$CLASSPATH\" -Dcatalina.base=\"$CATALINA_BASE\" -Dcatalina.home=\"$CATALINA_HOME\" -Djava.io.tmpdir=\"$CATALINA_TMPDIR\" \"$MAINCLASS\" \"$@\" start"};
                envp = new String[] {"CATALINA_HOME=" + homeDirectory,
                                     "JAVA_HOME=" + homeDirectory + "/jre",
                                     "CATALINA_BASE=" + homeDirectory,
                                     "CATALINA_TMPDIR=" + homeDirectory + "/temp",
                                     "CLASSPATH=" + homeDirectory + "/bin/bootstrap.jar" + ":" + homeDirectory + "/bin/tomcat-juli.jar" + ":"+ homeDirectory + "/jdk/lib/tools.jar",
                                     "MAINCLASS=org.apache.catalina.startup.Bootstrap"};

                // With a null directory the child inherits the installer's working directory,
                // which the absolute Linux paths do not depend on.
                dir = null;
            } else if (Util.isMacOS()) {   // Mac OS
                // The shell comes from the installer's own SHELL variable, while the child gets
                // only the environment listed below.
                cmd = new String[] {System.getenv("SHELL"), "-c",
                                    "\"$JAVA_HOME\"/bin/java  -Xms128m -Xmx512m -classpath $CLASSPATH -Dcatalina.base=\"$CATALINA_BASE\" -Dcatalina.home=\"$CATALINA_HOME\" -Djava.io.tmpdir=\"$CATALINA_TMPDIR\" \"$MAINCLASS\" \"$@\" start"};
                envp = new String[] {"BASEDIR=..", "CATALINA_BASE=..", "CATALINA_HOME=..", "CATALINA_TMPDIR=../temp",
                                     "JAVA_HOME=/Library/Java/Home", "CLASSPATH=../bin/bootstrap.jar:../bin/tomcat-juli.jar",
                                     "MAINCLASS=org.apache.catalina.startup.Bootstrap"};

            }

            Runtime rt = Runtime.getRuntime();
            proc = rt.exec(cmd, envp, dir);

            // Each stream is drained on its own thread so the child cannot stall on a full pipe
            // while waitFor waits.
            StreamGobbler errorGobbler = new StreamGobbler(proc.getErrorStream(),
                                                           "ERROR");

            StreamGobbler outputGobbler =
                new StreamGobbler(proc.getInputStream(), "OUTPUT");

            errorGobbler.start();
            outputGobbler.start();

            proc.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
    }


    /**
     * Copies one output stream of the process line by line into the shared text area and tags each
     * line with its type, e.g. ERROR>message.
     */
    public class StreamGobbler extends Thread {
        InputStream is;
        String type;

        StreamGobbler(InputStream is, String type)  {
            this.is = is;
            this.type = type;
        }

        public void run() {
            try {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line = null;
                // When output is null nothing is read from the stream.
                if (output != null) {
                    output.setText("");
                    while ((line = br.readLine()) != null) {
                        // append keeps the lines that the other gobbler adds meanwhile
                        output.append("\n" + type + ">" + line);
                    }
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }

        }
    }

}
