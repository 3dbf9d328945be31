/*
 * Simple-layout variant of MainActivity that overrides its hooks: it binds its own views, shows
 * the checked person's organisation and name with a coloured temperature bar, and flashes an
 * invalid-temperature notice. Each short-lived message is shown through runOnUiThread and cleared
 * 2500 ms later through the inherited handler. The banner hooks do nothing in this layout.
 */
package com.edu.attend.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.attend.R;
import com.edu.attend.config.DeviceConfigTool;
import com.edu.attend.domain.PersonInfo;
import com.edu.attend.task.CheckTask;
import com.edu.attend.utils.AppUtils;

public class SimpleMainActivity extends MainActivity {

    private TextView tvWelcome;
    private TextView tvTempBar;
    private TextView tvInvalidTempNotice;
    private ImageView ivCode;
    private ImageView ivTempNotice;

    @Override
    protected void initUIComponents() {
        ivCode = findViewById(R.id.iv_code);
        tvWelcome = findViewById(R.id.tv_welcome);
        tvTempBar = findViewById(R.id.tv_temp_bar);
        tvInvalidTempNotice = findViewById(R.id.tv_invalid_temp_notice);
        ivTempNotice = findViewById(R.id.iv_temp_notice);

        ivCode.setImageResource(R.drawable.code_wxy);
        // The temperature notice image is shown only when tempSupport equals 1; null or any other
        // value leaves the visibility set by the layout.
        Integer tempSupport = DeviceConfigTool.getDevice(getApplicationContext()).getTempSupport();
        if (tempSupport != null && tempSupport.equals(1))
            ivTempNotice.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerTimeUpdateChanged() {

    }

    @Override
    protected void refreshInvalidTempUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvInvalidTempNotice.setVisibility(View.VISIBLE);
            }
        });
        // The delayed hide is posted after the show, so the notice stays up for about 2.5 seconds.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvInvalidTempNotice.setVisibility(View.GONE);
            }
        }, 2500);
    }

    @Override
    protected void refreshBannerUI() {

    }

    @Override
    protected void refreshNetworkUI() {
        boolean networkConnected = AppUtils.isNetworkConnected(this);
        if (networkConnected) {
            ivWifi.setImageResource(R.drawable.wifi_normal_white);
        } else {
            ivWifi.setImageResource(R.drawable.wifi_discon);
        }
    }

    @Override
    protected void refreshCheckUI(final CheckTask.CheckTaskInfo checkTaskInfo) {
        // Read outside the Runnable; the name line dereferences it, so a check must always carry a
        // person.
        final PersonInfo person = checkTaskInfo.getPerson();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvWelcome.setText(person.getOrganName() + "\t\t" + person.getPersonName());
                final Double temperature = checkTaskInfo.getTemperature();
                if (temperature != null) {
                    // compareTo(37d) > 0 means strictly above 37: 37.0 gives 0 and shows the
                    // normal label on green, while 37.1 gives 1 and shows the abnormal label on
                    // red.
                    if (temperature.compareTo(37d) > 0) {
                        tvTempBar.setText("体温异常 " + temperature + " ℃");
                        tvTempBar.setBackgroundResource(R.drawable.shape_red_round);
                    } else {
                        tvTempBar.setText("体温正常" + temperature + " ℃");
                        tvTempBar.setBackgroundResource(R.drawable.shape_green_round);
                    }
                    tvTempBar.setVisibility(View.VISIBLE);
                }
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvWelcome.setText("欢迎您，请刷脸");
                // The bar is hidden only when a temperature came with this check, which is the
                // only case in which it was shown; the welcome prompt is restored in every case.
                if (checkTaskInfo.getTemperature() != null) {
                    tvTempBar.setVisibility(View.GONE);
                }
            }
        }, 2500);
    }

    @Override
    protected void refreshConfigUpdateUI(final String notice, final int updateStatus) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Status 1 shows the device's name. Any other status shows the notice text as
                // given.
                String schoolName = updateStatus != 1 ? notice : DeviceConfigTool.getDevice(getApplicationContext()).getName();
                tvSchool.setText(schoolName);
            }
        });
    }

    /**
     * Selects the simple layout, which must contain every view id looked up in initUIComponents
     * and refreshCheckUI.
     */
    @Override
    protected int getLayoutResID() {
        return R.layout.activity_main_simple;
    }
}
