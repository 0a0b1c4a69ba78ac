package com.evvavel.installer.components;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The file system as a tree of File nodes. The children of a directory are read when first asked
 * for, and sorted by name.
 */
public class FileTreeModel implements TreeModel {
   private File root;
   private boolean directoriesOnly;
   private boolean hideHidden;
   private Map<File, File[]> children = new HashMap<File, File[]>();

   public FileTreeModel(File root, boolean directoriesOnly, boolean hideHidden) {
      this.root = root;
      this.directoriesOnly = directoriesOnly;
      this.hideHidden = hideHidden;
   }

   private File[] getChildren(Object parent) {
      File directory = (File) parent;
      File[] files = children.get(directory);
      if (files == null) {
         files = directory.listFiles(new FileFilter() {
            public boolean accept(File file) {
               return (!directoriesOnly || file.isDirectory()) && !(hideHidden && file.isHidden());
            }
         });
         // an unreadable directory has no children
         if (files == null) {
            files = new File[0];
         }
         Arrays.sort(files);
         children.put(directory, files);
      }
      return files;
   }

   public Object getRoot() {
      return root;
   }

   public Object getChild(Object parent, int index) {
      return getChildren(parent)[index];
   }

   public int getChildCount(Object parent) {
      return getChildren(parent).length;
   }

   public boolean isLeaf(Object node) {
      return !((File) node).isDirectory();
   }

   public int getIndexOfChild(Object parent, Object child) {
      return Arrays.asList(getChildren(parent)).indexOf(child);
   }

   /**
    * The tree is not edited, and does not change while it is shown.
    */
   public void valueForPathChanged(TreePath path, Object newValue) {
   }

   public void addTreeModelListener(TreeModelListener l) {
   }

   public void removeTreeModelListener(TreeModelListener l) {
   }
}
