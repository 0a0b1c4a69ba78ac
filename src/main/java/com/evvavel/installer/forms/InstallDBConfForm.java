package com.evvavel.installer.forms;

import com.install4j.api.context.InstallerContext;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.evvavel.installer.data.DatabasesParameters;
import com.evvavel.installer.tools.InstallerUtilities;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class InstallDBConfForm {
    public JPanel mainPanel;
    private JComboBox dbType;
    private JTextField dbUrl;
    private JLabel urlFormat;
    private JTextField dbUser;
    private JPasswordField dbPswd;
    private JTextField oraSchema;
    private JTextField dbDialect;
    private JTextField dbDriver;
    private InstallerContext installerContext;

    /**
     * Name, driver class, URL prefix, dialect and URL hint of each database, as the console offers
     * them. Only the last one, "Other DB", takes a typed dialect and driver.
     */
    private static final String[][] DATABASES = {
            {"HSQL", DatabasesParameters.HSQL_DRIVER_NAME, "jdbc:hsqldb:", "org.hibernate.dialect.HSQL172PlusDialect", "[absolute path to the database]"},
            {"MySql", DatabasesParameters.MYSQL_DRIVER_NAME, "jdbc:mySql://", "org.hibernate.dialect.MySQLDialect", "[YOUR_SERVER_NAME_HERE]/[YOUR_DB_NAME_HERE]"},
            {"MySql 5+", DatabasesParameters.MYSQL5_DRIVER_NAME, "jdbc:mySql://", "org.hibernate.dialect.MySQL5Dialect", "[YOUR_SERVER_NAME_HERE]/[YOUR_DB_NAME_HERE]"},
            {"PostgreSQL", DatabasesParameters.POSTGRESQL_DRIVER_NAME, "jdbc:postgresql://", "org.hibernate.dialect.PostgreSQLDialect", "[YOUR_SERVER_NAME_HERE]/[YOUR_DB_NAME_HERE]"},
            {"Ingres", "ca.ingres.jdbc.IngresDriver", "jdbc:ingres://", "org.hibernate.dialect.IngresDialect", "[YOUR_SERVER_NAME_HERE]:II7/[YOUR_DB_NAME_HERE]"},
            {"SQL Server", DatabasesParameters.SQLSERVER_DRIVER_NAME, "jdbc:jtds:sqlserver://", "org.hibernate.dialect.SQLServerUnicodeDialect", "[YOUR_SERVER_NAME_HERE]/[YOUR_DB_NAME_HERE]"},
            {"Oracle", DatabasesParameters.ORACLE_DRIVER_NAME, "jdbc:oracle:thin:@", "org.hibernate.dialect.Oracle9Dialect", "[YOUR_SERVER_NAME_HERE]:1521:[YOUR_SID_NAME_HERE]"},
            {"Other DB", "", "", "", "[the whole JDBC url]"}
    };
    private static final int ORACLE = 6;
    private static final int OTHER_DB = 7;

    public InstallDBConfForm(InstallerContext inContext) {
        this.installerContext = inContext;
        $$$setupUI$$$();
        for (String[] database : DATABASES) {
            dbType.addItem(database[0]);
        }
        dbType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setDatabase();
            }
        });
        setDatabase();
    }

    /**
     * Fills driver, dialect and the start of the url from the chosen database.
     */
    private void setDatabase() {
        int choice = dbType.getSelectedIndex();
        dbDriver.setText(DATABASES[choice][1]);
        dbDriver.setEditable(choice == OTHER_DB);
        dbDialect.setText(DATABASES[choice][3]);
        dbDialect.setEditable(choice == OTHER_DB);
        oraSchema.setEnabled(choice == ORACLE);
        if (choice != ORACLE) {
            oraSchema.setText("");
        }
        urlFormat.setText(DATABASES[choice][2] + DATABASES[choice][4]);
        dbUrl.setText(DATABASES[choice][2]);
        setHSQLDir();
    }

    /**
     * With HSQL chosen, the url points at the database under the installation's WEB-INF/data.
     */
    public void setHSQLDir() {
        if (dbType.getSelectedIndex() == 0) {
            dbUrl.setText("jdbc:hsqldb:" + getHsqlDir() + File.separator + "hsqldb_teamwork");
        }
    }

    private String getHsqlDir() {
        return InstallerUtilities.getFilesLocation(installerContext.getInstallationDirectory()).get("WEB-INF") + File.separator + "data";
    }

    /**
     * True only when the driver loads, the connection opens, the user may create, fill and drop a
     * table, and the connection closes.
     */
    public boolean chkTestDb() {
        String url = dbUrl.getText();
        // closing the last connection shuts an HSQL database down, as in the console test
        if (url.indexOf("hsqldb") > -1 && url.indexOf(";shutdown=true") == -1) {
            url = url + ";shutdown=true";
        }
        try {
            Class.forName(dbDriver.getText());
            Connection conn = DriverManager.getConnection(url, dbUser.getText(), new String(dbPswd.getPassword()));
            boolean hasPermission = InstallerUtilities.hasDataBasePermission(conn);
            conn.close();
            return hasPermission;
        } catch (Exception e) {
            return false;
        }
    }

    public void saveConfiguration() {
        try {
            if (dbType.getSelectedIndex() == 0) {
                File dirHsql = new File(getHsqlDir());
                if (!dirHsql.exists()) {
                    dirHsql.mkdir();
                }
            }
            InstallerUtilities.saveOnConfig(installerContext.getInstallationDirectory().getAbsolutePath(),
                    dbUser.getText(),
                    new String(dbPswd.getPassword()),
                    dbUrl.getText(),
                    dbDialect.getText(),
                    dbDriver.getText(),
                    oraSchema.getText());
        } catch (IOException e) {
            JOptionPane.showMessageDialog(mainPanel, "Error during creation config.properties!\n Error : " + e.getMessage());
        }
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(8, 2, new Insets(10, 10, 10, 10), -1, -1, false, false));
        final JLabel label1 = new JLabel();
        label1.setText("Database");
        mainPanel.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        dbType = new JComboBox();
        mainPanel.add(dbType, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label2 = new JLabel();
        label2.setText("Url");
        mainPanel.add(label2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        dbUrl = new JTextField();
        mainPanel.add(dbUrl, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(400, -1), null));
        urlFormat = new JLabel();
        mainPanel.add(urlFormat, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label3 = new JLabel();
        label3.setText("User");
        mainPanel.add(label3, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        dbUser = new JTextField();
        dbUser.setText("sa");
        mainPanel.add(dbUser, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label4 = new JLabel();
        label4.setText("Password");
        mainPanel.add(label4, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        dbPswd = new JPasswordField();
        mainPanel.add(dbPswd, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label5 = new JLabel();
        label5.setText("Oracle schema");
        mainPanel.add(label5, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        oraSchema = new JTextField();
        mainPanel.add(oraSchema, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label6 = new JLabel();
        label6.setText("Dialect");
        mainPanel.add(label6, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        dbDialect = new JTextField();
        mainPanel.add(dbDialect, new GridConstraints(6, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label7 = new JLabel();
        label7.setText("Driver");
        mainPanel.add(label7, new GridConstraints(7, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        dbDriver = new JTextField();
        mainPanel.add(dbDriver, new GridConstraints(7, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
