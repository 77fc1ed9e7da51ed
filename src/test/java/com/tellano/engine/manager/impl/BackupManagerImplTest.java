/*
 * Round-trips a file through BackupManagerImpl in a temporary folder. The file is backed up into a
 * nested directory that does not exist yet, and the original is deleted. It is then restored under
 * its old name, and its bytes must match the original content.
 */
package com.tellano.engine.manager.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BackupManagerImplTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void backsUpAFileAndRestoresIt() throws Exception {
		byte[] content = "saved game 42\n".getBytes(StandardCharsets.UTF_8);
		File original = folder.newFile("save.dat");
		Files.write(original.toPath(), content);
		// The nested path checks that onBackup creates missing parent directories.
		String backupDir = new File(folder.getRoot(), "backup/nested").getPath();

		new BackupManagerImpl().onBackup(original, backupDir, "save.bak");
		assertTrue(original.delete());
		new BackupManagerImpl().onRestore(new File(backupDir, "save.bak"), folder.getRoot().getPath(), "save.dat");

		assertArrayEquals(content, Files.readAllBytes(original.toPath()));
	}
}
