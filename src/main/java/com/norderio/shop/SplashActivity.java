/*
 * Shows a full-screen splash layout, sets Umeng analytics options, then after an 800 ms one-shot
 * timer opens either FeatureActivity or NorderioActivity. The timer runs on its own thread and
 * only posts an empty message, so the activity switch happens in the Handler on the thread that
 * created it. The choice depends on a boolean stored under the current app version in the private
 * "feature" preferences.
 */
package com.norderio.shop;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.norderio.shop.util.VersionUtil;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends FragmentActivity {

    private TimerTask mTimerTask;
    private Timer mTimer;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Window features must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        MobclickAgent.updateOnlineConfig(getApplicationContext());
        AnalyticsConfig.enableEncrypt(true);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setDebugMode(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };
        mTimer = new Timer();
        // Runs once, 800 ms after creation.
        mTimer.schedule(mTimerTask, 800);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancelling both stops the pending task and the timer's thread, so leaving early does not
        // schedule a later activity start.
        mTimerTask.cancel();
        mTimer.cancel();
    }

    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SharedPreferences sp = getSharedPreferences("feature", Context.MODE_PRIVATE);
            String version = VersionUtil.getVersion(getApplicationContext());
            // Without a known version the feature pages are skipped
            boolean featureShown = true;
            if (version != null) {
                // A version with no stored flag reads as false, so for example a first run of
                // version 2.0 opens FeatureActivity.
                featureShown = sp.getBoolean(version, false);
            }
            if (!featureShown) {
                startActivity(new Intent(SplashActivity.this, FeatureActivity.class));
            } else {
                startActivity(new Intent(SplashActivity.this, NorderioActivity.class));
            }
            // The splash is finished after either start, so Back from the next screen does not
            // return to it.
            finish();
        }
    };
}
