/*
 * Base activity that pins the font scale to 1.0 in its resources and keeps app-wide state from
 * UserAppHelper in step with the lifecycle. It saves that state on every stop and restores it
 * whenever a saved bundle exists. During onCreate, initialize runs the onPrepare hook and then
 * builds the ActHelper, so helper is still null inside onPrepare. On each resume it registers
 * itself as the current activity, forwards to ActHelper, and calls onStartRun until the started
 * flag is set.
 */
package com.common.common.act;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.common.common.ActHelper;
import com.common.common.UserAppHelper;

/**
 * 基类
 */
public class BaseAct extends AppCompatActivity {

    /**
     * Null until initialize creates it during onCreate, so subclass code in onPrepare or before
     * onCreate must not use it.
     */
    protected ActHelper helper = null;
    /**
     * Guards onStartRun so it fires on the first resume only; an override of onStartRun that
     * neither sets this nor calls super will run on every resume.
     */
    protected boolean started = false;

    public BaseAct() {
    }

    /**
     * 准备动作
     */
    protected void onPrepare() {

    }

    /**
     * 关闭
     */
    public void finishAct() {
        finish();
    }

    public Activity getAct() {
        return BaseAct.this;
    }

    public ActHelper getBaseHelper() {
        return helper;
    }

    /**
     * Forces resources to a font scale of 1.0 so sp-sized text ignores the user's system font
     * size, for example 1.3 becomes 1.0.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration newConfig = res.getConfiguration();
        DisplayMetrics metrics = res.getDisplayMetrics();
        float defFontScale = 1.0f;
        // Only rebuilds when the scale differs, so with the default 1.0 the original resources
        // come back unchanged and no extra context is created.
        if (newConfig.fontScale != defFontScale) {
            newConfig.fontScale = defFontScale;
            Context configContext = createConfigurationContext(newConfig);
            res = configContext.getResources();
            // Also updates the metrics taken from the original resources, so scaledDensity equals
            // density (for example 3.0 times 1.0 gives 3.0) and sp-to-px conversions on those
            // metrics match dp.
            metrics.scaledDensity = metrics.density * newConfig.fontScale;
        }
        return res;
    }

    public void initBaseActivityHelper() {
        helper = new ActHelper();
        helper.init(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A non-null bundle means the activity is being recreated, so app info is restored before
        // super.onCreate and before initialize, and both run with it.
        if (savedInstanceState != null) {
            UserAppHelper.getInstance().restoreAppInfo();
        }
        super.onCreate(savedInstanceState);
        initialize();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 当页面失去焦点时候
     */
    @Override
    protected void onPause() {
        super.onPause();
        ActHelper.onPause(this);
    }

    @Override
    protected void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores again here, so a recreated activity restores app info both in onCreate and at
        // this point.
        UserAppHelper.getInstance().restoreAppInfo();
    }

    /**
     * 当获得焦点的时候
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity as current before ActHelper and onStartRun run, so code called
        // from them sees it.
        UserAppHelper.getInstance().setCurrentActivity(this);
        ActHelper.onResume(this);
        if (!started) {
            onStartRun();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void onStartRun() {
        started = true;
    }

    @Override
    protected void onStop() {
        // Saves on every stop, which pairs with the restores done on recreation.
        UserAppHelper.getInstance().saveAppInfo();
        super.onStop();
    }

    /**
     * onPrepare runs before the helper exists; swapping these two calls would give onPrepare a
     * non-null helper.
     */
    protected void initialize() {
        onPrepare();
        initBaseActivityHelper();
    }
}
