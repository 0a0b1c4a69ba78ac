package com.evvavel.installer.forms;

import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.Screen;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.evvavel.installer.components.FileTreeModel;
import com.evvavel.installer.manager.DataManager;
import com.evvavel.installer.tools.InstallerUtilities;
import com.evvavel.installer.tools.ServiceUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class UpdateForm {

    public JPanel mainPanel;
    private JPanel folderLocationPanel;
    private JScrollPane scrollPanelDirectory;
    private JTree directoryTree;
    private JButton updateButton;
    private JTextField homeDirectoryPath;
    private File updateDirectory;
    private InstallerContext installerContext;

    public UpdateForm(String directory) {
        $$$setupUI$$$();

        DataManager dataMan = InstallerUtilities.getDataManager();
        if(dataMan.getHomeDirectory() != null && !dataMan.getHomeDirectory().equalsIgnoreCase(""))
            directory = dataMan.getHomeDirectory();

        updateDirectory = new File(directory);

        // Imposto il percorso di installazione di Teamwork
        directoryTree.setSelectionPath(new TreePath(updateDirectory));
        homeDirectoryPath.setText(updateDirectory.getAbsolutePath());

        // Aggiungo un listener sulla selezione dell'albero delle directory
        directoryTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                File dir = (File) e.getPath().getLastPathComponent();
                homeDirectoryPath.setText(dir.getAbsolutePath());
            }
        });

        // Aggiungo un listener al bottone 'Update'
        updateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                goAlong();
            }
        });
    }

    /**
     * Runs the update of the chosen directory and goes to the next screen; true when one was found.
     */
    public boolean goAlong() {
        boolean goOn = false;
        Map<String, String> scanDir = InstallerUtilities.getFilesLocation(homeDirectoryPath.getText());
        DataManager dataMan = InstallerUtilities.getDataManager();
        boolean redirect = false;
        if(scanDir == null || scanDir.size() == 0) {
            Object[] options = {"New Installation", "Cancel"};
            int choose = JOptionPane.showOptionDialog(mainPanel,
                                                      "In selected directory there is no Teamwork installation.\nDo you want to perform a new installation?",
                                                      "Teamwork update or new installation?",
                                                      JOptionPane.YES_NO_CANCEL_OPTION,
                                                      JOptionPane.QUESTION_MESSAGE,
                                                      null,     //do not use a custom Icon
                                                      options,  //the titles of buttons
                                                      options[0]); //default button title
            if(choose == 0) {
                File customInstallationDir = new File(homeDirectoryPath.getText());
                installerContext.setInstallationDirectory(customInstallationDir);
                redirect = true;
            } else {
                return false;
            }
        } else {
            redirect = !"3.2.9".equalsIgnoreCase(dataMan.getVersionNumber());

            // backup current configuration file
            try {
                InstallerUtilities.backupConfigurationFiles(homeDirectoryPath.getText(), false);
                InstallerUtilities.backupConfigurationFiles(homeDirectoryPath.getText(), true);
            }
            catch(IOException e1) {
                JOptionPane.showMessageDialog(mainPanel, "Warning! It occours an error when backupping configuration file.\nPlease, make sure to do a " +
                                                         "manually backup of config.properties, and all settings directory\nbefore continuing installation!");
            }

            // clear Tomcat's working directory
            if(!InstallerUtilities.clearTomcatWork(homeDirectoryPath.getText())) {
                JOptionPane.showMessageDialog(mainPanel, "It wasn't possible to clear Tomcat's working directory.\n" +
                                                         "When starting Teamwork try to refresh the browser page.",
                                              "No cache clearing",
                                              JOptionPane.WARNING_MESSAGE);
            }
        }
        if(redirect) {
            Screen next = installerContext.getScreenById("228");
            if(next != null) {
                installerContext.gotoScreen(next);
                goOn = true;
            }
        } else {
            installerContext.setVariable("updateSameVersion", "yes");

            // deseleziono la componente 229
            installerContext.getInstallationComponentById("229").setSelected(false);

            // the directory chosen, which was backed up above
            String twHome = homeDirectoryPath.getText();
            installerContext.setInstallationDirectory(new File(twHome));

            InstallerUtilities.getPortFromTom( (InstallerUtilities.getFilesLocation(twHome).get("server.xml")) );

            // fermo il servizio o lo script di avvio
            ServiceUtilities serviceUtil = new ServiceUtilities(twHome, "");
            if(dataMan.isServiceInstalled()) {
                serviceUtil.stopService();
            } else if(!dataMan.isServiceInstalled() && dataMan.isAppServerEmbedded()) {
                if(Util.isLinux() || Util.isMacOS()) {
                    serviceUtil.stopScript();
                } else if(Util.isWindows()) {
                    serviceUtil.stopScriptWin(null);
                }
            }

            // vai in update warming
            Screen next = installerContext.getScreenById("6");
            if(next != null) {
                installerContext.gotoScreen(next);
                goOn = true;
            }
        }
        return goOn;
    }

    public UpdateForm(String directory, InstallerContext instContext) {
        this(directory);

        installerContext = instContext;
    }

    private void createUIComponents() {
        // Costruisco il file rappresentante la directory da "scandagliare"
        File defaultDir = new File(File.separator);

        FileTreeModel ftm = new FileTreeModel(defaultDir, true, true);
        directoryTree = new JTree(ftm) {
            @Override
            public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                return ((File) value).getName();
            }
        };

        directoryTree.setRootVisible(true);
        directoryTree.setShowsRootHandles(true);

        directoryTree.putClientProperty("JTree.lineStyle", "Angled");

        directoryTree.setLayout(new BorderLayout());
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(2, 1, new Insets(10, 10, 10, 10), -1, -1, false, false));
        folderLocationPanel = new JPanel();
        folderLocationPanel.setLayout(new GridLayoutManager(3, 1, new Insets(10, 10, 10, 10), -1, -1, false, false));
        mainPanel.add(folderLocationPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(300, 400), null));
        folderLocationPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(-16777216)), "Directory to update", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        scrollPanelDirectory = new JScrollPane();
        folderLocationPanel.add(scrollPanelDirectory, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        directoryTree.setShowsRootHandles(true);
        directoryTree.putClientProperty("JTree.lineStyle", "");
        directoryTree.putClientProperty("html.disable", new Boolean(false));
        scrollPanelDirectory.setViewportView(directoryTree);
        homeDirectoryPath = new JTextField();
        homeDirectoryPath.setEditable(false);
        folderLocationPanel.add(homeDirectoryPath, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label1 = new JLabel();
        label1.setText("Teamwork installation directory:");
        folderLocationPanel.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        updateButton = new JButton();
        updateButton.setText("Update");
        mainPanel.add(updateButton, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(100, -1), null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
