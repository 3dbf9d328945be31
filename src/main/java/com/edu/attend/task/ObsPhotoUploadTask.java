/*
 * Uploads locally stored check-in photos to OBS and removes their database records once the local
 * file has been dealt with. run waits until ObsKit is initialized, takes up to 5 records from
 * LocalPhotoInfoDao and passes them to doPhotoUpload, which decides for each record from the files
 * on disk. Any error makes run wait 5 seconds before the next query.
 */
package com.edu.attend.task;

import android.util.Log;

import com.edu.attend.db.dao.LocalPhotoInfoDao;
import com.edu.attend.domain.LocalPhotoInfo;
import com.edu.attend.exception.FileUploadException;
import com.edu.attend.obs.ObsKit;
import com.edu.attend.utils.IOUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 刷卡照片上传任务
 *
 */
public class ObsPhotoUploadTask extends BaseTask {
	private static final String TAG = ObsPhotoUploadTask.class.getName();
	
	//暂无照片上传，等待5秒后继续
	private static final int IDLE_WAIT_DURATION = 5;
	
	//一次提取5条刷卡记录
	private static final int QUERY_LIMIT = 5;
	
	//如果照片创建时间与上传当前时间相差高于此值则删除本地照片
	private static final int TEMP_FILE_TIMEOUT = 600000;
	
	private LocalPhotoInfoDao localPhotoInfoDao;
	
	public ObsPhotoUploadTask() {
		this.setName(getClass().getSimpleName());
		localPhotoInfoDao = new LocalPhotoInfoDao();
	}
	
	/**
	 * 检查并上传所有的照片
	 */
	@Override
	public void run() {
		while(!stop) {
			try {
				//OBS初始化完毕才能上传图片
				if(!ObsKit.isInitialized()) {
					sleep(IDLE_WAIT_DURATION);
					continue;
				}
				List<LocalPhotoInfo> localPhotoInfos = localPhotoInfoDao.query(QUERY_LIMIT);
				if(localPhotoInfos.isEmpty()) {
					//没有发现任何上报照片,等待一定时间后再检查
					sleep(IDLE_WAIT_DURATION);
					continue;
				}
				//上传所有待上传图片，并删除已上传成功照片
				doPhotoUpload(localPhotoInfos);
			}catch (Throwable e) {
				Log.e(TAG, "Upload photo failed.");
				//有未捕获异常,等待5秒后再检查
				sleep(IDLE_WAIT_DURATION);
			}
		}
	}

	
	/**
	 * 检查所有本地存储的刷卡照片是否已经上传完整
	 * 如果已经上传完整，则删除本地照片
	 * @param localPhotoInfos
	 */
	private void doPhotoUpload(List<LocalPhotoInfo> localPhotoInfos) throws FileUploadException {
		FileUploadException failure = null;
		for(LocalPhotoInfo photoInfo : localPhotoInfos) {
			String picUrl = photoInfo.getPicUrl();
			String photoTmpFilePath = getPhotoTempFilePath(picUrl);
			// A .tmp file beside the photo keeps the record waiting; from 10 minutes after the
			// check time the .tmp file is deleted and, if that succeeds, the record is removed.
			if(IOUtils.isFileExists(photoTmpFilePath)) {
				//如果临时照片超过10分钟仍未完成，则删除临时文件
				//如果删除成功,则清除原刷卡记录
				if(isFileTimeout(photoInfo.getCheckTime()) && IOUtils.deleteFile(photoTmpFilePath)) {
					localPhotoInfoDao.delete(photoInfo.getId());
				}
				continue;
			}
			//上传本地照片文件
			if(IOUtils.isFileExists(picUrl)) {
				// A failed upload leaves the photo and record for the next pass, after a 5-second
				// wait, and the other records still go.
				try {
					ObsKit.getInstance().upload(new File(picUrl), photoInfo.getObsUri());
				} catch (FileUploadException e) {
					failure = e;
					continue;
				}
				//如果本地照片删除成功,则清除原刷卡记录
				if(IOUtils.deleteFile(picUrl)) {
					localPhotoInfoDao.delete(photoInfo.getId());
				}
				continue;
			}
			// When neither file exists, the record is kept until 10 minutes after its check time,
			// then removed.
			if(isFileTimeout(photoInfo.getCheckTime())) {
				//文件超时，则删除数据库刷卡信息
				localPhotoInfoDao.delete(photoInfo.getId());
			}
		}
		if(failure != null) {
			throw failure;
		}
	}
	
	/**
	 * 判断文件是否上传超时
	 * @param checkTime
	 * @return
	 */
	private boolean isFileTimeout(long checkTime) {
		// TEMP_FILE_TIMEOUT is in milliseconds, 600000 being 10 minutes; a checkTime of 1000 times
		// out once the clock passes 601000.
		return System.currentTimeMillis() - checkTime > TEMP_FILE_TIMEOUT;
	}
	
	private String getPhotoTempFilePath(String localPhotoFilePath) {
		// Replaces everything from the last dot: /photos/a.jpg gives /photos/a.tmp; a path with no
		// dot makes lastIndexOf return -1 and substring throw, which run catches.
		int fileExtensionPos = localPhotoFilePath.lastIndexOf(".");
		String tempPhotoFilePath = 
				localPhotoFilePath.substring(0, fileExtensionPos) + ".tmp";
		return tempPhotoFilePath;
	}
	
	/**
	 * 等待指定时间
	 */
	private void sleep(int interval) {
		try {
			TimeUnit.SECONDS.sleep(interval);
		} catch (InterruptedException e) {
			Log.e(TAG, "Sleep interrupted.");
		}
	} 
}
