package com.cyvanor.idream;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher activity, whose screens the Dart side draws; the device channel works with it
 * while it lives.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TPOApplication.getInstance().androidChannel.setActivity(this);
    }

    @Override
    protected void onDestroy() {
        TPOApplication.getInstance().androidChannel.setActivity(null);
        super.onDestroy();
    }
}
