/*
 * Feeds Banner items to an AdapterView as an endless carousel. getCount reports Integer.MAX_VALUE
 * whenever banners exist, and getItem, getItemId and getView fold any position back onto the real
 * list with modulo. Each row shows the banner's image from its local file and hides the title when
 * it is blank.
 */
package com.edu.attend.component;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.attend.R;
import com.edu.attend.domain.Banner;
import com.edu.attend.utils.CollectionUtils;
import com.edu.attend.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 广告列表适配器
 * </p>
 */
public class BannerListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts as an empty list, so getCount reports 0 until setBanners supplies items.
     */
    private List<Banner> banners = new ArrayList<>();

    public BannerListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // 使用getCount返回最大值，使其可以循环播放
        return CollectionUtils.isNullOrEmpty(banners) ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Banner getItem(int position) {
        // Position is reduced modulo the list size so every large position maps to a real item,
        // e.g. with 3 banners position 7 gives index 1.
        return banners.get(position % banners.size());
    }

    @Override
    public long getItemId(int position) {
        return position % banners.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled view is offered; a recycled view is simply refilled
            // below.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_banner, null);
        }
        Banner banner = getItem(position);
        ImageView bannerImage = convertView.findViewById(R.id.iv_banner_image);
        TextView bannerTitle = convertView.findViewById(R.id.tv_banner_title);
        if (StringUtils.isBlank(banner.getTitle())) {
            bannerTitle.setVisibility(View.GONE);
        } else {
            bannerTitle.setText(banner.getTitle());
            // Visibility is set back explicitly because a recycled view may still have its title
            // hidden from an earlier blank banner.
            bannerTitle.setVisibility(View.VISIBLE);
        }
        // 从本地地址中显示图片
        bannerImage.setImageURI(Uri.fromFile(new File(banner.getLocalPath())));
        return convertView;
    }

    public void setBanners(List<Banner> banners) {
        // Keeps the caller's list reference itself, and a null list is treated like an empty one
        // by getCount; no notifyDataSetChanged call is made here.
        this.banners = banners;
    }
}
