/*
 * Shows the large-screen attendance layout by filling in the hooks of MainActivity, using views
 * and a handler that the parent supplies. Check results swap a person panel in for a fixed delay.
 * Banner timer ticks scroll the banner list. Banners come from BannerDao and are shown only when
 * their image file exists locally, otherwise a default image is shown. Each UI change is posted
 * with runOnUiThread, so the hooks may be called from other threads.
 */
package com.edu.attend.activity;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.edu.attend.R;
import com.edu.attend.component.BannerListAdapter;
import com.edu.attend.db.dao.BannerDao;
import com.edu.attend.domain.Banner;
import com.edu.attend.domain.PersonInfo;
import com.edu.attend.task.CheckTask;
import com.edu.attend.utils.AppUtils;
import com.edu.attend.utils.CollectionUtils;
import com.edu.attend.utils.MsgBoxUtils;
import com.edu.attend.utils.StringUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LargeMainActivity extends MainActivity {
    private ConstraintLayout clPersonPanel;
    private ConstraintLayout defaultPersonPanel;

    private BannerDao bannerDao;

    private BannerListAdapter bannerListAdapter;
    private ListView lvBanner;
    private ImageView ivDefaultBannerPanel;

    private Typeface zkTypeFace;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_main_large;
    }

    @Override
    protected void initUIComponents() {
        // The DAO and adapter must exist before refreshBannerUI runs at the end of this method,
        // since it uses both.
        bannerDao = new BannerDao();

        bannerListAdapter = new BannerListAdapter(this);

        ivDefaultBannerPanel = findViewById(R.id.iv_default_banner_panel);
        lvBanner = findViewById(R.id.lv_banner);
        lvBanner.setAdapter(bannerListAdapter);
        defaultPersonPanel = findViewById(R.id.cl_default_person_panel);
        clPersonPanel = findViewById(R.id.cl_person_panel);

        // The font is loaded from the app assets and applied only to the school name view.
        zkTypeFace = Typeface.createFromAsset(getAssets(), "fonts/zk.ttf");//获取字体样式
        tvSchool.setTypeface(zkTypeFace);

        refreshBannerUI();
    }

    @Override
    protected void refreshInvalidTempUI() {
    }

    @Override
    public void onBannerTimeUpdateChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each tick scrolls the banners by 2 pixels, then gives focus back to the card
                // number field so key input lands there.
                lvBanner.scrollListBy(2);
                etCardNo.requestFocus();
            }
        });
    }

    @Override
    protected void refreshNetworkUI() {
        if (AppUtils.isNetworkConnected(this)) {
            ivWifi.setImageResource(R.drawable.wifi_normal);
        } else {
            ivWifi.setImageResource(R.drawable.wifi_discon);
        }
    }

    @Override
    protected void refreshCheckUI(CheckTask.CheckTaskInfo checkTaskInfo) {
        // The person is read on the calling thread, and only the view updates are posted.
        PersonInfo person = checkTaskInfo.getPerson();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvName.setText(person.getPersonName());
                tvOrgan.setText(person.getOrganName());

                defaultPersonPanel.setVisibility(View.GONE);
                clPersonPanel.setVisibility(View.VISIBLE);
            }
        });

        // The panels swap back after 2000 + 500 = 2500 ms. Each check schedules its own revert, so
        // a second check 1 s after the first is hidden 1.5 s after it appears.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                defaultPersonPanel.setVisibility(View.VISIBLE);
                clPersonPanel.setVisibility(View.GONE);
            }
        }, TimeUnit.SECONDS.toMillis(2) + TimeUnit.MILLISECONDS.toMillis(500));
    }

    @Override
    protected void refreshConfigUpdateUI(final String notice, final int updateStatus) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An updateStatus of 1 shows a fixed success message, and any other value shows
                // the notice passed in.
                MsgBoxUtils.toast(LargeMainActivity.this, updateStatus == 1 ? "配置更新完成" : notice);
            }
        });
    }

    @Override
    protected void refreshBannerUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The query runs inside the posted runnable, on the UI thread.
                List<Banner> validBanners = bannerDao.queryAll();
                if (CollectionUtils.isNullOrEmpty(validBanners)) {
                    // 如果没有可用的banner，则显示默认的图片
                    ivDefaultBannerPanel.setVisibility(View.VISIBLE);
                    lvBanner.setVisibility(View.GONE);
                } else {
                    // 显示banner并隐藏默认的图片
                    ivDefaultBannerPanel.setVisibility(View.GONE);
                    lvBanner.setVisibility(View.VISIBLE);

                    // 排除掉没有下载到本地的banner
                    Iterator<Banner> it = validBanners.iterator();
                    Banner banner;
                    while (it.hasNext()) {
                        banner = it.next();
                        // A blank path or a missing file drops the banner. If every banner is
                        // dropped, the default image shows again.
                        if (StringUtils.isBlank(banner.getLocalPath()) || !new File(banner.getLocalPath()).exists()) {
                            it.remove();
                        }
                    }
                    // Checked again because the filter may have emptied the list. The adapter
                    // still receives the list, even when it is empty.
                    if (validBanners.isEmpty()) {
                        ivDefaultBannerPanel.setVisibility(View.VISIBLE);
                        lvBanner.setVisibility(View.GONE);
                    }

                    bannerListAdapter.setBanners(validBanners);
                    bannerListAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
