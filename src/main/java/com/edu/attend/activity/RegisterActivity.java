/*
 * Registers the device from a 9-character serial typed by the user. A background thread sends the
 * device ID and serial, stores the returned device info, and restarts the app. Request failures
 * are shown as alerts, posted back to the UI thread. The registering flag blocks repeat taps while
 * a request is running.
 */
package com.edu.attend.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.edu.attend.R;
import com.edu.attend.config.DeviceConfigTool;
import com.edu.attend.domain.AttendDevice;
import com.edu.attend.exception.DataUpdateException;
import com.edu.attend.exception.HttpRequestException;
import com.edu.attend.utils.AppUtils;
import com.edu.attend.utils.DataRequestUtils;
import com.edu.attend.utils.DeviceUtils;
import com.edu.attend.utils.MsgBoxUtils;

public class RegisterActivity extends Activity {
    private EditText etSerial;
    private Button btnReg;

    /**
     * Set on the UI thread and cleared by the worker thread, so it is volatile to make the clear
     * visible to later clicks.
     */
    private volatile boolean registering = false;
    private transient boolean faceSdkInitializing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        etSerial = findViewById(R.id.et_serial);
        btnReg = findViewById(R.id.btn_reg);
        btnReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(registering){
                    MsgBoxUtils.toast(RegisterActivity.this, "正在注册，请稍候");
                    return;
                }

                if(faceSdkInitializing){
                    MsgBoxUtils.toast(RegisterActivity.this, "正在注册人脸，请稍候");
                    return;
                }

                final String serial = etSerial.getText().toString();
                // Only the length is checked. "12345678a" passes, and "1234" is refused.
                if(serial.length() != 9){
                    MsgBoxUtils.toast(RegisterActivity.this, "请输入正确的9位数设备序列号");
                    return;
                }

                // Set before the thread starts, so a second tap is refused even before the worker
                // begins.
                registering = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // Runs off the UI thread, so the ID lookup, request and config write
                            // do not block the screen.
                            String builtInId = DeviceUtils.getDeviceId(RegisterActivity.this);
                            AttendDevice registeredDevice = DataRequestUtils.register(
                                    getApplicationContext(), builtInId, serial
                            );
                            DeviceConfigTool.refreshDeviceInfo(RegisterActivity.this, registeredDevice);

                            // Reached only if registering and storing the device info both
                            // succeeded.
                            AppUtils.restartApp(RegisterActivity.this);
                        } catch(HttpRequestException e){
                            noticeError("网络请求失败，请确保网络连接正常");
                        } catch(DataUpdateException e){
                            noticeError(e.getMessage());
                        } finally {
                            // Cleared on success and failure alike, so the user can try again
                            // after an error.
                            registering = false;
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Called from the worker thread, so the alert is posted to the UI thread.
     */
    private void noticeError(final String text){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MsgBoxUtils.alert(RegisterActivity.this, text);
            }
        });
    }
}
