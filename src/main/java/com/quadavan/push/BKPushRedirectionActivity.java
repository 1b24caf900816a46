package com.quadavan.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quadavan.push.internal.AnimatedLayoutListener;

/**
 * Target of every notification tap. It shows nothing: the tap is handled as AnimatedLayoutListener
 * does (cancel, broadcast to the app's receiver), then the app is opened with the tap's extras.
 */
public class BKPushRedirectionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent tap = getIntent();
        new AnimatedLayoutListener().onReceive(this, tap);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            // Started from this task without NEW_TASK, so a running app gets a fresh main screen
            // with the extras instead of only being brought to the front.
            launch.putExtras(tap);
            startActivity(launch);
        }
        finish();
    }
}
