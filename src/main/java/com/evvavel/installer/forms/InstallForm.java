package com.evvavel.installer.forms;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.Screen;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.evvavel.installer.manager.DataManager;
import com.evvavel.installer.tools.InstallerUtilities;
import com.evvavel.installer.tools.ServiceUtilities;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class InstallForm {
    private JButton rookiesButton;
    private JButton advancedButton;
    public JPanel mainPanel;
    private JPanel containerMainPanel;
    private JSeparator separatorOne;
    private JSeparator separatorTwo;
    private JButton updateButton;
    private JLabel updateReinstallLabel;
    private String updateDirectory;
    private boolean needNewLicense=false;
    private InstallerContext installerContext;
    private boolean installerIsOlderVersion=false;

    public InstallForm(final InstallerContext inContext) {
        this.installerContext=inContext;
        $$$setupUI$$$();
        this.updateDirectory = InstallerUtilities.getDefaultFolder();
        this.installerIsOlderVersion = false;
        this.needNewLicense =false;
        if (this.updateDirectory==null||this.updateDirectory.equalsIgnoreCase("")){
            DataManager dataMan = InstallerUtilities.getDataManager();
            if (dataMan!=null){
                this.updateDirectory=dataMan.getHomeDirectory();
                if (this.updateDirectory!=null&&!this.updateDirectory.equalsIgnoreCase("")){
                    File dir = new File(this.updateDirectory);
                    if (!dir.exists()){
                        this.updateDirectory=null;
                    }
                } else {
                    // no installation on record
                    this.updateDirectory=null;
                }
            }
        }
        if (this.updateDirectory ==null){
            //if it isn't an upgrade get the current directory where installer is running
            File updateDir = inContext.getInstallationDirectory();
            if (updateDir.exists()){
                this.updateDirectory =updateDir.getAbsolutePath();
            }
        }
        // check if it's an older version or not
        // get version of previous install
        if (this.updateDirectory !=null){
            String numberFilePath = InstallerUtilities.getFilesLocation(this.updateDirectory).get("Platform.number");
            if (numberFilePath!=null&&!numberFilePath.equalsIgnoreCase("")){
                Properties prop = InstallerUtilities.getProperties(numberFilePath);
                String buildString = prop.getProperty("build");
                if (buildString!=null&&!buildString.equalsIgnoreCase("")){
                    try {
                        Integer buildNum = Integer.valueOf(buildString);
                        Integer thisBuild = Integer.valueOf("7187");
                        if (buildNum>thisBuild){
                            this.installerIsOlderVersion=true;
                        }
                        int buildTw4 = Integer.valueOf("6723");
                        if (buildNum<buildTw4){
                            this.needNewLicense=true;
                        }

                    } catch (NumberFormatException nfe) {
                        // no run information
                    }
                }
            }
        }
        if (this.updateDirectory!=null){
            separatorTwo.setEnabled(true);
            separatorTwo.setVisible(true);
            updateReinstallLabel.setVisible(true);
            updateReinstallLabel.setEnabled(true);
            Font old = rookiesButton.getFont();
            rookiesButton.setFont(new Font(old.getName(), Font.PLAIN, old.getSize()));
            String label = "";
            if (!this.installerIsOlderVersion){
                label = (this.updateDirectory !=null&&!this.updateDirectory.equalsIgnoreCase(""))?"\nFound an installation in: "+this.updateDirectory :"";
            } else {
                label = "Teamwork already installed: "+this.updateDirectory+"\nFound newer than this installer' version!\n";
            }
            updateReinstallLabel.setText("Do you want to update Teamwork? "+label);
            updateButton.setEnabled(true);
            updateButton.setVisible(true);
            updateButton.setText("Update Teamwork!");
        } else if (this.updateDirectory ==null) {
            separatorTwo.setEnabled(false);
            separatorTwo.setVisible(false);
            updateReinstallLabel.setVisible(false);
            updateReinstallLabel.setEnabled(false);
            updateButton.setEnabled(false);
            updateButton.setVisible(false);
        }
        rookiesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean isSomethingRunningOnPort = !InstallerUtilities.isHttpPortFree("8080");
                String message = "";
                boolean performInstallation = true;
                if (isSomethingRunningOnPort){
                    message = "It seems that some process is running on port 8080.\n" +
                            "Teamwork will be installed on the first available free port.";
                    Object[] options = {"Continue install", "Stop install"};
                    int choose = JOptionPane.showOptionDialog(mainPanel,
                            message, "Teamwork update", JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                    if (0!=choose){
                        performInstallation = false;
                    }
                }
                if (performInstallation){
                    inContext.setVariable("myUnattended", "yes");
                    inContext.setVariable("installOp", "yes");
                    //check if directory exists
                    String installationDir = inContext.getInstallationDirectory().getAbsolutePath();
                    File instDir = new File(installationDir);
                    if (instDir.exists()){
                        //need to find a free space
                        String dirName="";
                        int num=0;
                        while (instDir.exists()){
                            dirName = installationDir+"_"+num++;
                            instDir = new File(dirName);
                        }
                        inContext.setInstallationDirectory(instDir);
                    }
                    Screen next = inContext.getScreenById("228");
                    if (next !=null){
                        inContext.gotoScreen(next);
                    }
                }
            }
        });
        advancedButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean isSomethingRunningOnPort = !InstallerUtilities.isHttpPortFree("8080");
                String message = "";
                boolean performInstallation = true;
                if (isSomethingRunningOnPort){
                    message = "It seems that some process is running on port 8080.\n" +
                            "It is recommended to stop it before installation.";
                    Object[] options = {"Continue install", "Stop install"};
                    int choose = JOptionPane.showOptionDialog(mainPanel,
                            message, "Teamwork update", JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                    if (0!=choose){
                        performInstallation = false;
                    }
                }
                if (performInstallation){
                    if (inContext.getVariable("myUnattended")!=null){
                        inContext.setVariable("myUnattended", null);
                    }
                    inContext.setVariable("installOp", "yes");
                    Screen next = inContext.getScreenById("228");
                    if (next !=null){
                        inContext.gotoScreen(next);
                    }
                }
            }
        });
        updateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                inContext.setInstallationDirectory(new File(updateDirectory));
                //check for a running service
                String serviceMessage = "";
                String port = InstallerUtilities.getPortFromTom(InstallerUtilities.getFilesLocation(updateDirectory).get("server.xml"));
                ServiceUtilities serviceUtil = new ServiceUtilities(updateDirectory, port);
                boolean isTomOfTeamworkRunning = false;
                if (port!=null&&!port.equalsIgnoreCase("")){
                    isTomOfTeamworkRunning = !InstallerUtilities.isHttpPortFree(port);
                }
                boolean isSomethingRunningOnPort = !InstallerUtilities.isHttpPortFree("8080");
                boolean isTeamworkServiceRunning = (serviceUtil.isServiceInstalled()&&serviceUtil.isServiceRunning());

                if (isTeamworkServiceRunning){
                    //need to stop
                    serviceMessage = "It seems that a Teamwork service is running.\n" +
                            "Stop it before performing any operation on Teamwork.";
                } else if (isTomOfTeamworkRunning) {
                    serviceMessage = "It seems that Teamwork process is running.\nStop it before performing upgrade.";
                } else if (isSomethingRunningOnPort){
                    //not a TW process running
                    serviceMessage = "It seems that some process is running on port 8080.\n" +
                            "Please stop it before performing upgrade.";
                }
                boolean canGo=true;
                if (!serviceMessage.equalsIgnoreCase("")){
                    Object[] options = {"Continue upgrade", "Stop upgrade"};
                    int choose = JOptionPane.showOptionDialog(mainPanel,
                            serviceMessage, "Teamwork update", JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                    if (0!=choose){
                        canGo=false;
                    }
                }
                if (canGo){
                    if (needNewLicense){
                        installerContext.setVariable("updateSameVersion", "no");
                        installerContext.setVariable("myUpdate", "yes");
                        installerContext.getInstallationComponentById("229").setSelected(true);
                    } else {
                        installerContext.setVariable("updateSameVersion", "yes");
                        installerContext.getInstallationComponentById("229").setSelected(false);
                    }
                    installerContext.setInstallationDirectory(new File(updateDirectory));
                    Screen next = installerContext.getScreenById("640");
                    if (next !=null){
                        installerContext.gotoScreen(next);
                    }
                }
            }
        });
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
        mainPanel.setLayout(new GridLayoutManager(1, 1, new Insets(20, 20, 20, 20), -1, -1, false, false));
        containerMainPanel = new JPanel();
        containerMainPanel.setLayout(new GridLayoutManager(8, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        containerMainPanel.setEnabled(true);
        mainPanel.add(containerMainPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JLabel label1 = new JLabel();
        label1.setText("Default installation.");
        containerMainPanel.add(label1, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label2 = new JLabel();
        label2.setText("Pick your own database, e-mail server, ...");
        label2.setHorizontalTextPosition(SwingConstants.CENTER);
        containerMainPanel.add(label2, new GridConstraints(6, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        containerMainPanel.add(spacer1, new GridConstraints(5, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        rookiesButton = new JButton();
        Font rookiesButtonFont = rookiesButton.getFont();
        rookiesButton.setFont(new Font(rookiesButtonFont.getName(), Font.BOLD, rookiesButtonFont.getSize()));
        rookiesButton.setText("Install Teamwork");
        containerMainPanel.add(rookiesButton, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(293, 25), null));
        advancedButton = new JButton();
        advancedButton.setText("Advanced Teamwork installation/upgrade");
        containerMainPanel.add(advancedButton, new GridConstraints(7, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(293, 25), null));
        separatorOne = new JSeparator();
        containerMainPanel.add(separatorOne, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final Spacer spacer2 = new Spacer();
        containerMainPanel.add(spacer2, new GridConstraints(4, 0, 3, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        updateButton = new JButton();
        Font updateButtonFont = updateButton.getFont();
        updateButton.setFont(new Font(updateButtonFont.getName(), Font.BOLD, updateButtonFont.getSize()));
        updateButton.setText("TEXT");
        containerMainPanel.add(updateButton, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(293, 25), null));
        updateReinstallLabel = new JLabel();
        updateReinstallLabel.setText("Update/Reinstall");
        containerMainPanel.add(updateReinstallLabel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        separatorTwo = new JSeparator();
        containerMainPanel.add(separatorTwo, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    }

    /** @noinspection ALL */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
