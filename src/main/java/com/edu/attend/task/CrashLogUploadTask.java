/*
 * Runs as a background loop that uploads crash log files from the app's crash_log directory and
 * deletes each one once it is sent. run lists the directory and, when it holds files, passes them
 * to doCrashLogUpload, which reads each file with getCrashLogFileContent and sends it with the
 * device serial number and the number taken from the file name. Any error ends the current pass,
 * and the loop then waits 10 minutes before listing again, as it does when the directory is empty.
 */
package com.edu.attend.task;

import android.content.Context;
import android.util.Log;

import com.edu.attend.config.DeviceConfigTool;
import com.edu.attend.exception.DataUpdateException;
import com.edu.attend.exception.HttpRequestException;
import com.edu.attend.utils.AppUtils;
import com.edu.attend.utils.CollectionUtils;
import com.edu.attend.utils.DataRequestUtils;
import com.edu.attend.utils.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * 上传崩溃异常信息任务
 *
 */
public class CrashLogUploadTask extends BaseTask {
	private static final String TAG = CrashLogUploadTask.class.getName();
	
	//没有发现任何崩溃日志,等待10分钟后再检查
	private static final int IDLE_WAIT_DURATION = 10;
	
	/**
	 * Subdirectory name passed to AppUtils.getLocalDirectory; files in it are expected to have
	 * names that parse as a long.
	 */
	public static final String CRASH_DIR = "/crash_log";
	
	private Context context;
	
	public CrashLogUploadTask(Context context) {
		this.context = context;
	}
	
	/**
	 * 检查并上传所有的崩溃日志
	 */
	@Override
	public void run() {
		while(!stop) {
			try {
				File logDir = AppUtils.getLocalDirectory(context, CRASH_DIR);
				File[] logFiles = logDir.listFiles();
				if(CollectionUtils.isNullOrEmpty(logFiles)) {
					//没有发现任何崩溃日志,等待10分钟后再检查
					sleep(IDLE_WAIT_DURATION);
					continue;
				}
				// After a pass that throws nothing, the loop lists the directory again at once, so
				// files written in the meantime go out without a wait.
				doCrashLogUpload(logFiles);
			}catch (Throwable e) {
				Log.e(TAG, "Upload crash log failed.", e);
				//有未捕获异常,等待10分钟后再检查
				sleep(IDLE_WAIT_DURATION);
			}
		}
	}
	
	/**
	 * 上传所有捕获的未处理异常
	 * @param crashLogFiles
	 * @throws Exception
	 */
	private void doCrashLogUpload(File[] crashLogFiles) throws Exception {
		String deviceNo = DeviceConfigTool.getDevice(context).getSerialNo();
		for(File logFile : crashLogFiles) {
			try {
				// A file named 1500 gives a checkTime of 1500; a name that is not a number throws
				// NumberFormatException, which ends this pass and is caught in run.
				long checkTime = Long.parseLong(logFile.getName());
				String logContent = getCrashLogFileContent(logFile);
				DataRequestUtils.uploadException(context, deviceNo, 
						checkTime, logContent);
				// Deletion only follows a successful upload, so a file whose upload fails stays
				// for the next pass.
				logFile.delete();
			}catch(DataUpdateException e) {
				Log.e(TAG, e.getMessage(), e);
				throw e;
			} catch (HttpRequestException e) {
				Log.e(TAG, e.getMessage(), e);
				throw e;
			}
		}
	}
	
	/**
	 * 读取日志文件信息
	 * @param crashLogFile
	 * @return
	 */
	private String getCrashLogFileContent(File crashLogFile) {
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		try {
			reader = new BufferedReader(new FileReader(crashLogFile));
			String line = null;
			while((line = reader.readLine()) != null) {
				// readLine drops line terminators, so each line gets its newline back.
				sb.append(line).append('\n');
			}
		} catch (FileNotFoundException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			IOUtils.closeResource(reader);
		}
		return sb.toString();
	}
	
	/**
	 * 等待指定时间
	 */
	private void sleep(int interval) {
		try {
			TimeUnit.MINUTES.sleep(interval);
		} catch (InterruptedException e) {
			Log.e(TAG, "Sleep interrupted");
		}
	} 
}
