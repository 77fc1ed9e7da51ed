/*
 * Copies a single file into a named directory for backup or restore. Both public methods create
 * the destination directory when needed and then run the same channel copy, so they differ only in
 * what their arguments mean. A missing source file is skipped without any error.
 */
package com.tellano.engine.manager.impl;

import android.os.Environment;
import android.util.Log;

import com.tellano.manager.BackupManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class BackupManagerImpl implements BackupManager {
	
	@Override
	public void onBackup(File backupFile,String backupDirName,String fileName) {
		// 判断要备份的文件是否存在
		if (backupFile.exists()) {
			createDir(backupDirName);
			// 创建对应的文件
			copy(backupFile,backupDirName,fileName);
		}
	}

	@Override
	public void onRestore(File restoreFile,
			String destinationDirectory, String fileName) {

		// 判断要恢复的文件是否存在
		if (restoreFile.exists()) {
			// 开始恢复文件与信息
			createDir(destinationDirectory);
			copy(restoreFile, destinationDirectory, fileName);
		}
	}

	private boolean isDirectoryExists(String dir) {
		return new File(dir).exists();
	}

	private void copy(File inputFile,String destinationDirectory,String fileName) {
		 // Directories and other non-regular files are skipped.
		 if (inputFile.isFile()) {
		      FileInputStream in = null;
		      FileOutputStream out = null;
		      try {
		        in = new FileInputStream(inputFile);
		        // Opening a FileOutputStream replaces any existing file with that name.
		        out = new FileOutputStream(new File(destinationDirectory, fileName));
		        FileChannel inChannel = in.getChannel();
		        FileChannel outChannel = out.getChannel();
		        // Copies from position 0 over the source's full current size.
		        inChannel.transferTo(0, inChannel.size(), outChannel);
		      } catch (Exception e) {
		        // Exceptions are only logged, so the caller gets no signal that the copy failed.
		        Log.d("", e.toString());
		      } finally {
		        closeQuietly(in);
		        closeQuietly(out);
		      }
		    }
	}

	/**
	 * Close errors are swallowed, so a failure closing the input does not stop the output from
	 * being closed.
	 */
	private void closeQuietly(Closeable object) {
		if (object != null) {
			try {
				object.close();
			} catch (IOException e) {
			}
		}
	}
	
	private void createDir(String dirStr){
		File file = new File(dirStr);
		if(!file.exists()){
			file.mkdirs();
		}
	}
	
	private String createBackupDir() {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        path += File.separator + "Tellano";
 
        File dir = new File(path);
        if (null != dir && !dir.exists()) {
            if (!dir.mkdirs()) {
                return "";
            }
        }
 
        return path;
    }
}
