/*
 * Presenter base that keeps its view only between onAttach and onDetach. getView returns null
 * before attach and after detach, so callers must check it.
 */
package com.dorteto.base.activity;

import com.dorteto.base.module.log.LogUtils;

public class BasePresenter<V extends BaseView> {
    private V view;
    public V getView() {
        return view;
    }

    //绑定view
    public void onAttach(V view) {
        LogUtils.i("basePresenter","onAttach view");
        this.view = view;
    }

    public void onDetach() {
        LogUtils.i("basePresenter","onDetach view");
        this.view = null;
    }
}
