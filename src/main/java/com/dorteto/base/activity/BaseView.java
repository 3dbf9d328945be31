/*
 * Contract a presenter's view fulfils so that loading state can be toggled.
 */
package com.dorteto.base.activity;

public interface BaseView {
    void showLoading();

    void hideLoading();
}
