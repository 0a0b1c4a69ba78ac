/*
 * Checks that FileTreeModel lists the direct children of its root and that its two boolean flags
 * each drop a kind of entry: the second drops plain files, the third drops hidden entries, and
 * with both set only the folder b is left.
 */
package com.evvavel.installer.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvavel.installer.Fixtures;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileTreeModelTest {
	@TempDir
	Path dir;

	/**
	 * Joins the root's child names in index order with single spaces, so the asserted string also
	 * checks the order the model returns; trim removes the trailing space.
	 */
	private static String children(FileTreeModel model) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < model.getChildCount(model.getRoot()); i++) {
			names.append(((File) model.getChild(model.getRoot(), i)).getName()).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	void theFlagsLeaveOutFilesAndHiddenEntries() throws Exception {
		Fixtures.write(dir, "b/x.txt", "");
		Fixtures.write(dir, "a.txt", "");
		Fixtures.write(dir, ".hidden/y.txt", "");
		// With both flags false all three entries are listed; the second flag alone drops a.txt,
		// the third alone drops .hidden.
		assertEquals(".hidden a.txt b", children(new FileTreeModel(dir.toFile(), false, false)));
		assertEquals(".hidden b", children(new FileTreeModel(dir.toFile(), true, false)));
		assertEquals("a.txt b", children(new FileTreeModel(dir.toFile(), false, true)));

		FileTreeModel model = new FileTreeModel(dir.toFile(), true, true);
		assertEquals("b", children(model));
		// A folder stays a non-leaf with the file filter on, and a.txt still counts as a leaf
		// though this model never lists it.
		assertFalse(model.isLeaf(model.getChild(dir.toFile(), 0)));
		assertTrue(model.isLeaf(dir.resolve("a.txt").toFile()));
		// The index is counted among shown children only, so b is at 0 here, while it would be
		// third with no filter.
		assertEquals(0, model.getIndexOfChild(dir.toFile(), dir.resolve("b").toFile()));
	}
}
