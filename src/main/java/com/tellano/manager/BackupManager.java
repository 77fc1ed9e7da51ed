package com.tellano.manager;

import java.io.File;

/**
 * Copies a file to a backup directory and back.
 */
public interface BackupManager {

	public void onBackup(File backupFile, String backupDirName, String fileName);

	public void onRestore(File restoreFile, String destinationDirectory, String fileName);
}
