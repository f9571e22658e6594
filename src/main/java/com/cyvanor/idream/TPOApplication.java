package com.cyvanor.idream;

import android.app.Application;
import android.content.Context;

import com.cyvanor.idream.push.PushReceiver;
import com.tencent.mmkv.MMKV;
import com.zenrodor.core.g_2;
import com.zenrodor.core.h_2;

import app.channel.DeviceMethodChannel;
import app.deviceinfo.JsonUtils;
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
    public MethodChannel widgetChannel;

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
        widgetChannel = new MethodChannel(messenger, "com.cyvanor.idream/widget");
        widgetChannel.setMethodCallHandler((call, result) -> {
            switch (call.method) {
                case "widget_update_mine":
                    UserProfile.ProfileStore.setMine(toProfile(call.arguments));
                    UserProfile.ProfileStore.saveMine();
                    break;
                case "widget_update_friend":
                    UserProfile.ProfileStore.setFriend(toProfile(call.arguments));
                    UserProfile.ProfileStore.saveFriend();
                    break;
                case "widget_reset":
                    UserProfile.ProfileStore.reset();
                    break;
                default:
                    result.notImplemented();
                    return;
            }
            result.success(null);
        });
        UserProfile.ProfileStore.loadProfiles();
    }

    /**
     * Dart hands a profile over as the map of its JSON fields.
     */
    private static UserProfile toProfile(Object fields) {
        return JsonUtils.fromJson(JsonUtils.toJson(fields), UserProfile.class);
    }

    /**
     * Starts what waits for the user's consent to the privacy terms. Safe to run more than once.
     */
    public void initAfterPrivacy() {
        PushReceiver.Companion.registerPush();
    }
}
