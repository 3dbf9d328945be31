/*
 * Abstract fragment that inflates getLayoutId and keeps the view and context. It then runs
 * initView, initData and initListener, with any exception logged and swallowed so the later hooks
 * are skipped.
 */
package com.dorteto.base.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    protected static final String TAG = "BaseFragment";
    private Context mContext;
    private View mContentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // False, because the fragment manager adds the returned view to the container itself.
        mContentView = inflater.inflate(getLayoutId(), container, false);
        // Captured only here, so getStringValue throws and getMContext returns null if used before
        // onCreateView has run.
        mContext = this.getContext();
        try {
            initView();
            initData();
            initListener();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return mContentView;
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * 获取xml布局文件
     */
    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initListener();

    public abstract void initData();

    public Context getMContext() {
        return mContext;
    }

    public String getStringValue(int id) {
        return mContext.getResources().getString(id);
    }

}
