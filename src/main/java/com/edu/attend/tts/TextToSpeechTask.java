/*
 * Speaks check results aloud on its own task thread. Callers pass CheckTaskInfo items to addSpeak,
 * which queues them. run takes them one at a time, builds a Chinese sentence from the person and
 * temperature, and hands it to the Android TextToSpeech engine. The engine is created in the
 * constructor and sets its language in an asynchronous init callback. When run ends, the queue is
 * cleared and the engine is stopped and shut down.
 */
package com.edu.attend.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.edu.attend.config.DeviceConfigTool;
import com.edu.attend.constant.Identity;
import com.edu.attend.domain.PersonInfo;
import com.edu.attend.task.BaseTask;
import com.edu.attend.task.CheckTask;
import com.edu.attend.utils.MsgBoxUtils;
import com.edu.attend.utils.StringUtils;

import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class TextToSpeechTask extends BaseTask {

    private static final String TAG = TextToSpeechTask.class.getName();

    private Context context;

    /**
    * 校验信息TTS结果队列.
    *
    */
    private BlockingQueue<CheckTask.CheckTaskInfo> ttsQueue;

    private TextToSpeech textToSpeech;

    public TextToSpeechTask(Context context) {
        this.context = context;
        this.ttsQueue = new LinkedBlockingQueue<>();
        this.textToSpeech = new TextToSpeech(context, new InitListener());
    }

    private class InitListener implements TextToSpeech.OnInitListener {

        @Override
        public void onInit(int status) {
            if (status == TextToSpeech.SUCCESS) {
                // Only on successful engine start; if Chinese data is missing or unsupported, the
                // user gets a toast and speech is still attempted.
                int result = textToSpeech.setLanguage(Locale.CHINA);
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    MsgBoxUtils.toast(context, "当前系统不支持中文语音报读，请安装相应的TTS软件支持");
                }
            }
        }
    }

    @Override
    public void run() {
        // Read once when the task starts. A value of 1 speaks each text twice; null or any other
        // value speaks it once.
        Integer speakRepeat = DeviceConfigTool.getDevice(context).getSpeakRepeat();
        CheckTask.CheckTaskInfo info;
        try {
            while (!stop) {
                // Blocks until an item arrives, so the stop flag is checked only after an item has
                // been spoken.
                info = this.ttsQueue.take();
                String speakText = buildSpeakText(info);
                this.speak(speakText);

                if (speakRepeat != null && speakRepeat.equals(1)) {
                    this.speak(speakText);
                }
            }
        } catch (InterruptedException ignored) {
            // 被中断时结束报读
        }
        // Reached both when stop is set and when take is interrupted.
        this.shutdown();
        Log.i(TAG, "TTS报读任务已停止...");
    }

    private void shutdown() {
        this.ttsQueue.clear();
        this.ttsQueue = null;
        this.textToSpeech.stop();
        this.textToSpeech.shutdown();
    }

    public void addSpeak(CheckTask.CheckTaskInfo info) {
        this.ttsQueue.offer(info);
    }

    private String buildSpeakText(CheckTask.CheckTaskInfo info) {
        PersonInfo personInfo = info.getPerson();
        String speakTxt = "";
        // Falls back to the person's name when the TTS-specific name is blank.
        String ttsName = !StringUtils.isBlank(personInfo.getTtsName()) ? personInfo.getTtsName()
                : personInfo.getPersonName();

        Double temp = info.getTemperature();
        String tempTxt = "";
        if (temp != null) {
            // Only values above 37 count as abnormal: 37.0 gives "，体温正常37.0" and 37.1 gives
            // "，体温异常37.1".
            tempTxt = (temp.compareTo(37D) > 0 ? "，体温异常" : "，体温正常") + info.getTemperature();
        }

        if (personInfo.getIdentity() == Identity.IDENTITY_TEACHER) {
            // 教职工
            speakTxt = ttsName + "老师您好" + tempTxt;
        } else {
            // 非教职工
            if (temp == null) {
                String welcomeTxt = !StringUtils.isBlank(info.getWelcomeText()) ? info.getWelcomeText().trim() : "";
                // Without a temperature, the organ name, name and trimmed welcome text are joined
                // directly, e.g. "一班" + "李四" + "欢迎".
                speakTxt = personInfo.getOrganName() + ttsName + welcomeTxt;
            } else {
                speakTxt = ttsName + tempTxt;
            }
        }
        return speakTxt;
    }

    public void speak(String text) {
        // QUEUE_ADD appends to the engine's queue, so a repeated or later text plays after the
        // current one instead of cutting it off.
        this.textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null);
    }
}
