package com.cyvanor.idream;

import android.app.Application;
import android.content.Context;

import com.cyvanor.idream.push.PushReceiver;
import com.tencent.mmkv.MMKV;
import com.zenrodor.core.g_2;
import com.zenrodor.core.h_2;

import app.channel.DeviceMethodChannel;
import app.profile.UserProfile;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

/**
 * The application: sets up the store, the channels to the Dart side and push, and loads the
 * stored profiles.
 */
public class TPOApplication extends Application {

    public static TPOApplication instance;

    /**
     * The Flutter engine's messenger, which both channels talk to the Dart side through.
     */
    public BinaryMessenger messenger;
    public DeviceMethodChannel androidChannel;
    public MethodChannel widgetChannelAlias;

    public static TPOApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * The store and the push config are set up before anything else of the app, the widget's and
     * the vivo push receivers included, is created.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MMKV.initialize(base);
        g_2.d().a(this, new h_2(new PushReceiver()));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        messenger = new BinaryMessenger();
        androidChannel = new DeviceMethodChannel(messenger, "com.cyvanor.idream/android", null);
        widgetChannelAlias = new MethodChannel(messenger, "com.cyvanor.idream/widget");
        UserProfile.ProfileStore.loadProfiles();
    }

    /**
     * Starts what waits for the user's consent to the privacy terms. Safe to run more than once.
     */
    public void initAfterPrivacy() {
        PushReceiver.Companion.registerPush();
    }
}
