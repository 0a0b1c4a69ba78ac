package com.evvavel.installer.forms;

import com.install4j.api.context.InstallerContext;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.evvavel.installer.tools.InstallerUtilities;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class InstallationLocation {
    private JTextField directory;
    private JButton browseButton;
    public JPanel mainPanel;
    private boolean isUpgrade;
    public InstallerContext inContext;
    
    public InstallationLocation(InstallerContext inContext) {
        this.inContext = inContext;
        this.isUpgrade=false;
        $$$setupUI$$$();
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setFilesLocation(directory);
            }
        });
    }

    private void setFilesLocation(JTextField textFieldToSet) {
        JFileChooser jFileChooser = new JFileChooser();
        jFileChooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );                      
        int operation = jFileChooser.showOpenDialog( mainPanel );
        if( operation == JFileChooser.APPROVE_OPTION ){
            File selection = jFileChooser.getSelectedFile();
            if (selection!=null){
                textFieldToSet.setText(selection.getAbsolutePath());
            }
        }
    }

    public void setInstallationDirectory(){
        directory.setText(inContext.getInstallationDirectory().getAbsolutePath());
    }

    public boolean canGoNext(){
        //an installed Teamwork is recognized by its config.properties and global.properties
        boolean retVal = true;
        String updateDir = directory.getText();
        Map<String,String> files = InstallerUtilities.getFilesLocation(updateDir);
        String config = files.get("config.properties");
        String global = files.get("global.properties");
        String serverXml = files.get("server.xml");
        String installOp = (String)this.inContext.getVariable("installOp");
        boolean visualizeDialog = false;
        boolean isTwInstalled = (config!=null&&!config.equalsIgnoreCase("")&&global!=null&&!global.equalsIgnoreCase(""));
        boolean isTomcat5Present = new File(updateDir+File.separator+"bin"+File.separator+"tomcat5.exe").exists();
        boolean isStandAlone = serverXml!=null&&!serverXml.equalsIgnoreCase("");
        this.isUpgrade = (installOp==null);
        String messageDialog = "";
        String adviceOlderVersion = "\nWarning: version already installed is more recent than version of installer";
        boolean isSameVersion = true;
        boolean isNewestVersion = false;
        if (!this.isUpgrade&&isTwInstalled){
            messageDialog = "There's another Teamwork installed in this directory.";
            if (isTomcat5Present){
                messageDialog+="\nFound a Tomcat 5 installation: you MUST remove it if you want to install this version which includes Tomcat 6.";
            }
            visualizeDialog = true;
        }
        if (isTwInstalled&&this.isUpgrade){

            Properties prop = InstallerUtilities.getProperties(files.get("Platform.number"));
            String buildString = prop.getProperty("build");
            if (buildString!=null&&!buildString.trim().equalsIgnoreCase("")){
                try {
                    Integer buildNum = Integer.valueOf(buildString);
                    Integer thisBuild = Integer.valueOf("7187");
                    if (buildNum>thisBuild){
                        isSameVersion = false;
                        isNewestVersion=true;                        
                    }
                } catch(NumberFormatException nfe){
                    JOptionPane.showMessageDialog(null, nfe.getMessage());
                }
            }
            if (isStandAlone){
                inContext.getInstallationComponentById("229").setSelected(true);
            } else {
                inContext.getInstallationComponentById("229").setSelected(false);
            }
        } else if (this.isUpgrade){
                messageDialog="Directory that you've choosen doesn't contains a valid installation of Teamwork!\n"+
                "If you continue we will install a new Teamwork. "+updateDir;
                isSameVersion=false;
                inContext.getInstallationComponentById("229").setSelected(true);
                visualizeDialog=true;
                this.isUpgrade=false;
        }
        if (isSameVersion&&this.isUpgrade){
            inContext.setVariable("updateSameVersion", "yes");
        } else {
            inContext.setVariable("updateSameVersion", "no");
        }        
        if (isNewestVersion){
            messageDialog+=adviceOlderVersion;
        }
        int option;
        String title="";
        if (installOp!=null){
            title="Install Teamwork";
        } else {
            title="Update Teamwork";
        }
        if (visualizeDialog){
            option =
                    JOptionPane.showConfirmDialog(
                    mainPanel,
                    messageDialog+"\n Do you want to proceed?",
                    title,
                    JOptionPane.YES_NO_OPTION);
            if (JOptionPane.YES_OPTION!=option){
                retVal=false;
            } else {
                retVal=true;
            }
        }

        return retVal;
    }

    public void goNext(){
        inContext.setInstallationDirectory(new File(directory.getText()));
        if (this.isUpgrade){
            inContext.getInstallationComponentById("229").setSelected(false);
            try {
                String bckpDir = InstallerUtilities.backupConfigurationFiles(directory.getText(), false);
                JOptionPane.showMessageDialog(
                    mainPanel,
                    "conf.properties, config.properties, lic.properties\n are backupped in : "+bckpDir
                );
            } catch (Throwable e1){
                JOptionPane.showMessageDialog(
                    mainPanel,
                    "Warning: an error occurred when backupping configuration files." +
                    "\nPlease, make sure to do a manual backup of config.properties, and all settings directory" +
                    "\nbefore continuing installation."
                );
            }
            try {
                if (!InstallerUtilities.clearTomcatWork(directory.getText())){
                    JOptionPane.showMessageDialog(
                        mainPanel,
                        "It wasn't possible to clear Tomcat's working directory." +
                        "\nWhen starting Teamwork refresh page.",
                        "No Cache clear",
                        JOptionPane.WARNING_MESSAGE
                    );
                }
            } catch (Throwable e1){
                JOptionPane.showMessageDialog(
                    mainPanel,
                    "It wasn't possible to clear Tomcat's working directory."
                );
            }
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
        mainPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        panel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Destination directory", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        directory = new JTextField();
        panel1.add(directory, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_NORTHWEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        browseButton = new JButton();
        browseButton.setText("Browse...");
        panel1.add(browseButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /** @noinspection ALL */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
