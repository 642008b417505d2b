/*
 * Back handling over the activity's fragment stack: with one fragment left it defers to the
 * activity's own back press, otherwise it pops the top fragment.
 */
package com.drarano.dcc.listener;

import android.os.Bundle;
import android.os.Handler;

import com.drarano.dcc.MainActivity;
import com.drarano.dcc.fragment.BaseFragment;

public class BaseBackPressedListener implements OnBackPressedListener {

    private Handler handler;
    private Bundle bundle;
    private MainActivity mainActivity;
    private BaseFragment fm;

    public BaseBackPressedListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;

    }

    public BaseBackPressedListener(MainActivity mainActivity, BaseFragment fragment) {
        this.mainActivity = mainActivity;
        this.fm = fragment;
    }


    @Override
    public void doBack() {
        // At exactly one entry, popping would empty the stack, so the activity handles the press
        // instead.
        if (mainActivity.fragmentStack.size() == 1) {
            mainActivity.onBackPressed();
        } else {
            mainActivity.popFragment();
        }
    }
}
