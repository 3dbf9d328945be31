/*
 * Lets an operator edit the device's LocalSetting: onCreate loads it through LocalSettingTool,
 * init copies each value into the matching text view, switch or radio button, and the click
 * handlers write each change back into the same in-memory setting object. Nothing is written out
 * while editing; the edited object reaches LocalSettingTool.refreshLocalSetting only on the
 * back-key path, which then reopens SplashActivity and finishes this screen. The handlers are
 * public and take a single View, the shape an android:onClick layout attribute requires.
 */
package com.edu.attend.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import android_serialport_api.SerialPortFinder;

import com.edu.attend.R;
import com.edu.attend.config.LocalSettingTool;
import com.edu.attend.domain.LocalSetting;

public class SettingActivity extends Activity {

    /**
     * The one LocalSetting instance that init and every handler read and change; onCreate loads it
     * before init runs, so init must not be called earlier.
     */
    private LocalSetting setting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Loaded before init because init dereferences setting on its first line; setContentView
        // must also come first, since init looks up views from that layout.
        setting = LocalSettingTool.getLocalSetting(this);
        init();
    }

    /**
     * Copies the setting into the widgets without changing the setting. In each radio group only
     * the button whose case matches is checked; a stored value outside the cases, for example a
     * degree of 45, leaves every button in that group unchecked, and the stored value stays as it
     * is until the user picks a button.
     */
    private void init() {
        TextView txtTempPort = findViewById(R.id.txt_temp_port);
        txtTempPort.setText(setting.getTempPort());

        Switch switchVideoMirror = findViewById(R.id.switch_video_mirror);
        switchVideoMirror.setChecked(setting.isVideoMirror());

        Switch switchFaceFrameHorizontalMirror = findViewById(R.id.switch_face_horizontal_mirror);
        switchFaceFrameHorizontalMirror.setChecked(setting.isFaceFrameHorizontalMirror());

        Switch switchFaceFrameVerticalMirror = findViewById(R.id.switch_face_vertical_mirror);
        switchFaceFrameVerticalMirror.setChecked(setting.isFaceFrameVerticalMirror());

        Switch switchPreviewSwitch = findViewById(R.id.switch_preview_width_height);
        switchPreviewSwitch.setChecked(setting.isPreviewWidthHeightSwitch());

        Switch switchFaceFrameSwitch = findViewById(R.id.switch_face_width_height);
        switchFaceFrameSwitch.setChecked(setting.isFaceFrameWidthHeightSwitch());

        Integer voiceBox = setting.getVoiceBox();
        switch (voiceBox) {
            case 0:
                RadioButton rb0 = findViewById(R.id.rb_voice_box_0);
                rb0.setChecked(true);
                break;
            case 1:
                RadioButton rb1 = findViewById(R.id.rb_voice_box_1);
                rb1.setChecked(true);
                break;
        }

        // A missing camera id is displayed as camera 0; this default only affects what is shown
        // and is not written back into setting.
        Integer rgbCameraId = setting.getRgbCameraId() == null ? 0 : setting.getRgbCameraId();
        switch (rgbCameraId) {
            case 0:
                RadioButton rb0 = findViewById(R.id.rb_camera_0);
                rb0.setChecked(true);
                break;
            case 1:
                RadioButton rb1 = findViewById(R.id.rb_camera_1);
                rb1.setChecked(true);
                break;
        }

        // Angles are offered in 90-degree steps; null displays as 0, the same way as the camera
        // id.
        Integer rgbDataDegree = setting.getRgbCameraDataDegree() == null ? 0 : setting.getRgbCameraDataDegree();
        switch (rgbDataDegree) {
            case 0:
                RadioButton rb0 = findViewById(R.id.rb_rgb_data_angle_0);
                rb0.setChecked(true);
                break;
            case 90:
                RadioButton rb90 = findViewById(R.id.rb_rgb_data_angle_90);
                rb90.setChecked(true);
                break;
            case 180:
                RadioButton rb180 = findViewById(R.id.rb_rgb_data_angle_180);
                rb180.setChecked(true);
                break;
            case 270:
                RadioButton rb270 = findViewById(R.id.rb_rgb_data_angle_270);
                rb270.setChecked(true);
                break;
        }
        // Preview rotation is stored separately from the data rotation above, so the two can
        // differ, for example data 90 with preview 0.
        Integer rgbPreviewDegree = setting.getRgbCameraPreviewDegree() == null ? 0 : setting.getRgbCameraPreviewDegree();
        switch (rgbPreviewDegree) {
            case 0:
                RadioButton rb0 = findViewById(R.id.rb_rgb_preview_angle_0);
                rb0.setChecked(true);
                break;
            case 90:
                RadioButton rb90 = findViewById(R.id.rb_rgb_preview_angle_90);
                rb90.setChecked(true);
                break;
            case 180:
                RadioButton rb180 = findViewById(R.id.rb_rgb_preview_angle_180);
                rb180.setChecked(true);
                break;
            case 270:
                RadioButton rb270 = findViewById(R.id.rb_rgb_preview_angle_270);
                rb270.setChecked(true);
                break;
        }

        // The red camera has its own data and preview angles, shown in the same way as the RGB
        // pair.
        Integer redDataDegree = setting.getRedCameraDataDegree() == null ? 0 : setting.getRedCameraDataDegree();
        switch (redDataDegree) {
            case 0:
                RadioButton rb0 = findViewById(R.id.rb_red_data_angle_0);
                rb0.setChecked(true);
                break;
            case 90:
                RadioButton rb90 = findViewById(R.id.rb_red_data_angle_90);
                rb90.setChecked(true);
                break;
            case 180:
                RadioButton rb180 = findViewById(R.id.rb_red_data_angle_180);
                rb180.setChecked(true);
                break;
            case 270:
                RadioButton rb270 = findViewById(R.id.rb_red_data_angle_270);
                rb270.setChecked(true);
                break;
        }
        Integer redPreviewDegree = setting.getRedCameraPreviewDegree() == null ? 0 : setting.getRedCameraPreviewDegree();
        switch (redPreviewDegree) {
            case 0:
                RadioButton rb0 = findViewById(R.id.rb_red_preview_angle_0);
                rb0.setChecked(true);
                break;
            case 90:
                RadioButton rb90 = findViewById(R.id.rb_red_preview_angle_90);
                rb90.setChecked(true);
                break;
            case 180:
                RadioButton rb180 = findViewById(R.id.rb_red_preview_angle_180);
                rb180.setChecked(true);
                break;
            case 270:
                RadioButton rb270 = findViewById(R.id.rb_red_preview_angle_270);
                rb270.setChecked(true);
                break;
        }
    }

    /**
     * Offers every serial device path that SerialPortFinder reports, and the choice updates both
     * setting and the label. With an empty array the dialog has nothing to pick, so the port stays
     * as it was.
     */
    public void tempPortClick(View view) {
        // Declared final so the anonymous listener can index into it.
        final String[] ports = new SerialPortFinder().getAllDevicesPath();
        new AlertDialog.Builder(this).setTitle("请选择测温头端口").setItems(ports, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes the same array passed to setItems, so it is always within the
                // bounds of ports.
                setting.setTempPort(ports[which]);
                TextView view = findViewById(R.id.txt_temp_port);
                view.setText(ports[which]);
            }
        }).create().show();
    }

    /**
     * Maps each radio button id to one setting value. Each button writes only its own field, so
     * the groups are independent of one another, except for the camera pair below.
     */
    public void radioBtnClick(View view) {
        switch (view.getId()) {
            case R.id.rb_voice_box_0:
                setting.setVoiceBox(0);
                break;
            case R.id.rb_voice_box_1:
                setting.setVoiceBox(1);
                break;
            // Choosing the RGB camera also gives the red camera the other id, so after either
            // button the two ids are 0 and 1 in some order: rb_camera_0 gives RGB 0 and red 1, and
            // rb_camera_1 gives RGB 1 and red 0.
            case R.id.rb_camera_0:
                setting.setRgbCameraId(0);
                setting.setRedCameraId(1);
                break;
            case R.id.rb_camera_1:
                setting.setRgbCameraId(1);
                setting.setRedCameraId(0);
                break;
            case R.id.rb_rgb_data_angle_0:
                setting.setRgbCameraDataDegree(0);
                break;
            case R.id.rb_rgb_data_angle_90:
                setting.setRgbCameraDataDegree(90);
                break;
            case R.id.rb_rgb_data_angle_180:
                setting.setRgbCameraDataDegree(180);
                break;
            case R.id.rb_rgb_data_angle_270:
                setting.setRgbCameraDataDegree(270);
                break;
            case R.id.rb_rgb_preview_angle_0:
                setting.setRgbCameraPreviewDegree(0);
                break;
            case R.id.rb_rgb_preview_angle_90:
                setting.setRgbCameraPreviewDegree(90);
                break;
            case R.id.rb_rgb_preview_angle_180:
                setting.setRgbCameraPreviewDegree(180);
                break;
            case R.id.rb_rgb_preview_angle_270:
                setting.setRgbCameraPreviewDegree(270);
                break;
            case R.id.rb_red_data_angle_0:
                setting.setRedCameraDataDegree(0);
                break;
            case R.id.rb_red_data_angle_90:
                setting.setRedCameraDataDegree(90);
                break;
            case R.id.rb_red_data_angle_180:
                setting.setRedCameraDataDegree(180);
                break;
            case R.id.rb_red_data_angle_270:
                setting.setRedCameraDataDegree(270);
                break;
            case R.id.rb_red_preview_angle_0:
                setting.setRedCameraPreviewDegree(0);
                break;
            case R.id.rb_red_preview_angle_90:
                setting.setRedCameraPreviewDegree(90);
                break;
            case R.id.rb_red_preview_angle_180:
                setting.setRedCameraPreviewDegree(180);
                break;
            case R.id.rb_red_preview_angle_270:
                setting.setRedCameraPreviewDegree(270);
                break;
        }
    }

    /**
     * Reads the switch state after the toggle and stores it in the field that matches the view id.
     * Because of the cast, this handler may only be bound to Switch views; any other view would
     * throw ClassCastException.
     */
    public void switchClick(View v) {
        Switch switchBtn = (Switch) v;
        boolean checked = switchBtn.isChecked();
        switch (v.getId()) {
            case R.id.switch_video_mirror:
                setting.setVideoMirror(checked);
                break;
            case R.id.switch_face_horizontal_mirror:
                setting.setFaceFrameHorizontalMirror(checked);
                break;
            case R.id.switch_face_vertical_mirror:
                setting.setFaceFrameVerticalMirror(checked);
                break;
            case R.id.switch_preview_width_height:
                setting.setPreviewWidthHeightSwitch(checked);
                break;
            case R.id.switch_face_width_height:
                setting.setFaceFrameWidthHeightSwitch(checked);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted: the edited setting is saved first, then SplashActivity is started
        // so startup runs again, and this activity finishes. Returning true stops the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LocalSettingTool.refreshLocalSetting(this, setting);
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        // Other keys keep the default behaviour.
        return super.onKeyDown(keyCode, event);
    }
}
