/*
 * Drains locally stored check-in records to the server in batches of up to five, oldest handling
 * left to the dao's query order. It waits three seconds whenever the database is not ready, the
 * queue is empty or a batch fails. A record is deleted only after the server accepts it, or after
 * the server refuses it with one of the two skippable result codes. A network error ends the
 * batch, so that record and the ones after it stay stored for the next pass.
 */
package com.edu.attend.task;

import android.content.Context;
import android.util.Log;

import com.edu.attend.constant.ResultCode;
import com.edu.attend.db.DatabaseManager;
import com.edu.attend.db.dao.CheckInfoDao;
import com.edu.attend.domain.CheckInfo;
import com.edu.attend.exception.DataUpdateException;
import com.edu.attend.exception.HttpRequestException;
import com.edu.attend.utils.DataRequestUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 上传考勤信息的后台任务
 */
public class CheckInfoUploadTask extends BaseTask {
    /**
     * 日志标签
     */
    private static final String TAG = CheckInfoUploadTask.class.getName();

    /**
     * 空闲阶段时的等待时长（秒）
     */
    private static final int IDLE_WAIT_DURATION = 3;

    /**
     * 每次获取考勤信息的数量
     */
    private static final int QUERY_LIMIT = 5;

    /**
     * dao
     */
    private CheckInfoDao checkInfoDao;

    /**
     * 上下文
     */
    private Context context;

    public CheckInfoUploadTask(Context context) {
        setName(this.getClass().getSimpleName());
        this.context = context;
        this.checkInfoDao = new CheckInfoDao();
    }

    @Override
    public void run() {
        List<CheckInfo> checkInfoList;
        while (!stop) {
            try {
                // 数据库未初始化
                if (DatabaseManager.getInstance() == null) {
                    // The database singleton is created elsewhere; until it exists the dao cannot
                    // be used, so the loop idles.
                    sleep(IDLE_WAIT_DURATION);
                    continue;
                }

                // 获取考勤信息队列
                checkInfoList = checkInfoDao.query(QUERY_LIMIT);
                if (checkInfoList.isEmpty()) {
                    // 考勤数据为空时等待
                    sleep(IDLE_WAIT_DURATION);
                    continue;
                }

                // 上传考勤信息
                doCheckInfoUpload(checkInfoList);
            } catch (Throwable tr) {
                // Any failure, including a rethrown network or server error, is logged and
                // followed by the idle wait, so a dead network is retried every three seconds
                // rather than in a tight loop.
                Log.e(TAG, "Upload check info failed.", tr);
                sleep(IDLE_WAIT_DURATION);
            }
        }
    }

    /**
     * 上传考勤信息
     * @param checkInfoList 考勤信息集合
     */
    private void doCheckInfoUpload(List<CheckInfo> checkInfoList) throws Exception {
        for (CheckInfo checkInfo : checkInfoList) {
            try {
                DataRequestUtils.uploadCheckInfo(context, checkInfo);
                // Deletion follows a successful upload, so a record that fails to upload is still
                // in the table on the next query.
                checkInfoDao.delete(checkInfo.getId());
            } catch (HttpRequestException httpEx) {
                // 网络异常
                throw httpEx;
            } catch (DataUpdateException updateEx) {
                // Only these two codes drop the record; every other server error code is rethrown
                // and the record is kept for retry.
                if (updateEx.getErrCode() == ResultCode.DEVICE_UNREGISTERED || updateEx.getErrCode() == ResultCode.INVALID_CARD) {
                    // 错误码-3、-6可跳过，删除该记录
                } else {
                    throw updateEx;
                }
                checkInfoDao.delete(checkInfo.getId());
            }
        }
    }

    /**
     * 暂停一定秒数
     * @param second 等待秒数
     */
    private void sleep(int second) {
        try {
            // interrupt() sets stop before interrupting, so an interrupted sleep just returns
            // early and the while check then ends the loop.
            TimeUnit.SECONDS.sleep(second);
        } catch (InterruptedException e) {
            Log.e(TAG, "Sleep interrupted");
        }
    }
}
