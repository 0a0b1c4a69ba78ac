package com.evvavel.installer.forms;

import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.evvavel.installer.data.DatabasesParameters;
import com.evvavel.installer.manager.DataManager;
import com.evvavel.installer.tools.InstallerUtilities;
import com.evvavel.installer.tools.LicenseUtilities;
import com.evvavel.installer.tools.ServiceUtilities;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

public class LicenseKeyForm {
    public JPanel mainPanel;
    private JTextArea userLicense;
    private JTextArea licenseExample;
    private JButton openBrowser;
    private JPanel linkToLicensePanel;
    private JLabel licenseTextLink;
    private JPanel licensePanel;
    private JPanel examplePanel;

    private Context installerContext;
    public boolean IamCreatingSettings;

    public LicenseKeyForm() {
        $$$setupUI$$$();
        licenseExample.setText(
                "custCode=YourCompany\n"+
                "expires=31/12/2009\n"+
                "licenses=10\n"+
                "enterprise=yes\n"+
                "license=41B1AA123AB455B5BC43CCDDDDEEGGHHHHVLN3"
        );

        licenseTextLink.setText("Generate free license: http://www.product.example/download.page");
        openBrowser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                InstallerUtilities.openURL("http://www.product.example/download.page");
            }
        });
    }

    public LicenseKeyForm(InstallerContext instCont) {
        this();
        this.installerContext = instCont;
    }

    private List<String> checkLicense(Map<String, String> licenseProp) {
        List<String> fieldInError = new ArrayList<String>();

        // I read the formatted license from the panel
        String license = userLicense.getText();
        String[] tokens = license.split("\n");

        // cycle tokens for obtaining field and value
        String[] subTok;
        for (String tok : tokens) {
            // the code is commented
            if (tok.contains("#")) {
                if (tok.contains("custCode")) {
                    int start = tok.indexOf("custCode");
                    tok = tok.substring(start, tok.length());
                } else {
                    //I Simply overlook the token
                    tok = "";
                }
            }
            if (!tok.equalsIgnoreCase("")) {
                subTok = tok.split("=");

                if (2 != subTok.length) {
                    fieldInError.add(tok);
                } else {
                    licenseProp.put(subTok[0], subTok[1]);
                    // check on fields
                    String checkField = fieldsCheck(subTok[0], subTok[1]);
                    if (checkField != null && !checkField.equalsIgnoreCase("")) {
                        fieldInError.add(checkField);
                    }
                }
            }
        }

        return fieldInError;
    }

    private String fieldsCheck(String field, String value) {
        LicenseUtilities licUtil = new LicenseUtilities();
        String retVal = null;

        if (field.equalsIgnoreCase("custCode")) {
            if (!licUtil.checkCustCode(value)) {
                retVal = "custCode";
            }
        } else if (field.equalsIgnoreCase("expires")) {
            if (!licUtil.checkExpires(value)) {
                retVal = "expires";
            }
        } else if (field.equalsIgnoreCase("licenses")) {
            if (!licUtil.checkNumberOfLic(value)) {
                retVal = "licenses";
            }
        } else if (field.equalsIgnoreCase("enterprise")) {
            if (!licUtil.checkEnterprise(value)) {
                retVal = "enterprise";
            }
        } else if (field.equalsIgnoreCase("license")) {
            if (!licUtil.checkLicense(value)) {
                retVal = "license";
            }
        } else {
            retVal = field;
        }

        return retVal;
    }

    private void myUnattended() {
        // to avoid double invocation
        if (!IamCreatingSettings) {
            // set the cursor waitCursor
            IamCreatingSettings = true;
            mainPanel.setCursor(new Cursor(Cursor.WAIT_CURSOR));

            // get the file location
            Map<String, String> filesLoc = InstallerUtilities.getFilesLocation(installerContext.getInstallationDirectory());
            String pathToHsql = filesLoc.get("WEB-INF") + File.separator + "data";
            String diaName = "org.hibernate.dialect.HSQL172PlusDialect";
            String driName = DatabasesParameters.HSQL_DRIVER_NAME;
            String urlName = pathToHsql + File.separator + "hsqldb_teamwork";
            String uName = "sa";
            String pswName = "";

            // use the hsqldb for creating the connection
            try {
                // I create the directory data in the web-inf
                File dirHsql = new File(pathToHsql);
                if (!dirHsql.exists()) {
                    dirHsql.mkdir();
                }
                File tempHsqldb = new File(urlName);
                if (!tempHsqldb.exists()) {
                    tempHsqldb.createNewFile();
                }
                // create empty properties file
                if (filesLoc.get("config.properties") == null) {
                    File configProp = new File(filesLoc.get("WEB-INF") + File.separator + "config.properties");
                    if (!configProp.exists()) {
                        configProp.createNewFile();
                    }
                }

                // database url
                urlName = "jdbc:hsqldb:" + urlName;
                // microsoft windows URL. CASE SENSITIVE
                urlName = urlName.replace("\\", "/");

                // save on config
                InstallerUtilities.saveOnConfig(installerContext.getInstallationDirectory().getAbsolutePath(),
                        uName,
                        pswName,
                        urlName,
                        diaName,
                        driName,
                        "");
            } catch (Throwable ioe){
                JOptionPane.showMessageDialog(null, "An error occurs during saves of configuration. \n Error : " + ioe.getMessage());
            }

            // get data for creating global.properties

            // get language
            String language = "American";
            Locale defaultLocale = Locale.getDefault();
            String languageLoc = defaultLocale.getLanguage();
            if (languageLoc != null && languageLoc.equalsIgnoreCase(Locale.ITALIAN.getLanguage())) {
                language = "Italian";
            }

            String httpPort = "80";
            while (!InstallerUtilities.isHttpPortFree(httpPort)) {
                Integer intPort = Integer.valueOf(httpPort);
                intPort = intPort + 1;
                httpPort = intPort.toString();
            }

            // repository and FileStorage
            File tempFile = null;

            // repository
            tempFile = new File(installerContext.getInstallationDirectory() + File.separator + "teamworkRepository");
            if (!tempFile.exists()) {
                tempFile.mkdir();
            }
            String repository = tempFile.getAbsolutePath();

            // fileStorage
            tempFile = new File(installerContext.getInstallationDirectory() + File.separator + "teamworkFileStorage");
            if (!tempFile.exists()) {
                tempFile.mkdir();
            }
            String browsable = tempFile.getAbsolutePath();

            String homePath = installerContext.getInstallationDirectory().getAbsolutePath();
            try {
                InstallerUtilities.saveOnGlobal(homePath,
                        "",
                        "",
                        browsable,
                        repository,
                        "",
                        language,
                        "",
                        "",
                        "");

            } catch (Throwable e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null, "Warning an error occurred during saves of settings! \n Error :" + e.getMessage());
            }

            // launch teamwork
            String teamworkHome = installerContext.getInstallationDirectory().getAbsolutePath();

            // DataManager for creating data store
            DataManager dataMan = InstallerUtilities.getDataManager();

            // get a free port number
            Integer port = 8080;
            while (!InstallerUtilities.isHttpPortFree(port.toString())) {
                port = port + 1;
            }

            //save port on server
            InstallerUtilities.saveOnTomServerXml(installerContext.getInstallationDirectory().getAbsolutePath(),
                        port.toString());

            // create serviceUtilities
            ServiceUtilities serviceUtil = new ServiceUtilities(teamworkHome, port.toString());

            // make the sh executable
            serviceUtil.activateHomeScript();

            // create data store
            dataMan.createDataStore();

            dataMan.setHomeDirectory(teamworkHome);
            if (com.install4j.api.Util.isLinux() || com.install4j.api.Util.isMacOS()) {
                 serviceUtil.activateHomeScript();
            }

            if (!com.install4j.api.Util.isLinux()){
                // perform the install as service
                serviceUtil.installService();
                // start the service
                serviceUtil.startService();


            // setting variable
            installerContext.setVariable("serviceInstalled", "yes");
            } else {
                // start teamwork
                serviceUtil.startScript();
                // setting variable
                installerContext.setVariable("serviceInstalled", "no");
            }
        }
    }

    /**
     * this method save the license
     */
    public synchronized boolean saveLicense() {
        boolean retVal = true;
        Map<String, String> licenseProp = new HashMap<String, String>();
        if (userLicense.getText() != null && !userLicense.getText().equalsIgnoreCase("")) {
            if (userLicense.getText() != null && !userLicense.getText().equalsIgnoreCase("")) {
                // check the license
                List<String> errorsList = checkLicense(licenseProp);
                if (errorsList.size() > 0) {
                    String message = "The license that you have inserted is not valid!\n";
                    // show error message
                    JOptionPane.showMessageDialog(mainPanel, message);

                    // exit
                    retVal = false;
                } else {
                    // perform saving on license properties
                    try {
                        InstallerUtilities.saveOnLicense(installerContext.getInstallationDirectory().getAbsolutePath(),
                                licenseProp.get("custCode"),
                                licenseProp.get("expires"),
                                licenseProp.get("licenses"),
                                licenseProp.get("enterprise"),
                                licenseProp.get("license"));
                    } catch (Throwable e) {
                        JOptionPane.showMessageDialog(mainPanel, "Error during creation lic.properties!\n Error : " + e.getMessage());
                    }

                    if (com.install4j.api.Util.isMacOS() || com.install4j.api.Util.isLinux()){
                        ServiceUtilities serviceUtil = new ServiceUtilities(installerContext.getInstallationDirectory().getAbsolutePath(), "");
                        serviceUtil.activateHomeScript();
                    }

                    // verify the unattended
                    String myUnattended = (String) installerContext.getVariable("myUnattended");
                    if (myUnattended != null && myUnattended.equalsIgnoreCase("yes")) {
                        // configuration data
                        myUnattended();

                        //gotoScreen 646
                        installerContext.gotoScreen(installerContext.getScreenById("646"));

                    } else {
                        // gotoScreen 643
                        installerContext.gotoScreen(installerContext.getScreenById("643"));

                    }
                }
            }
        } else {
            // show messages no option selected
            JOptionPane.showMessageDialog(mainPanel, "You must Insert a valid license!");
            retVal = false;
        }

        return retVal;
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
        mainPanel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        licensePanel = new JPanel();
        licensePanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(licensePanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        licensePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(-16777216)));
        final JLabel label1 = new JLabel();
        label1.setText("Paste in the box below the entire content of your license.");
        licensePanel.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        userLicense = new JTextArea();
        licensePanel.add(userLicense, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(150, 100), null));
        examplePanel = new JPanel();
        examplePanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(examplePanel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        examplePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel label2 = new JLabel();
        label2.setText("Example key");
        examplePanel.add(label2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_NORTHWEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        licenseExample = new JTextArea();
        licenseExample.setEditable(false);
        licenseExample.setEnabled(false);
        examplePanel.add(licenseExample, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(150, 50), null));
        linkToLicensePanel = new JPanel();
        linkToLicensePanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(linkToLicensePanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        openBrowser = new JButton();
        openBrowser.setText("Get license online");
        linkToLicensePanel.add(openBrowser, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_NORTHEAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        licenseTextLink = new JLabel();
        licenseTextLink.setText("Label");
        linkToLicensePanel.add(licenseTextLink, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_NORTHWEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

}
