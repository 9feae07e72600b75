/*
 * Holds process-wide static state: the logged-in user and a shared image list. At launch it sets
 * up JPush according to two saved preferences. "IS_PUSH" set to false stops push. "IS_SOUND"
 * decides whether notifications from builder 101 use sound and vibration or vibration alone.
 */
package com.zalvolin.project.base;

import android.app.Notification;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.zalvolin.android.app.BaseApplication;
import com.zalvolin.android.tools.SharedPreferencesUtil;
import com.zalvolin.project.base.entity.ImageItem;
import com.zalvolin.project.base.entity.UserEntity;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends BaseApplication {
    /**
     * Set by WelcomeActivity after a successful auto login and reset to null by
     * ModelA2MainActivity on exit. Null means no user is logged in.
     */
    public static UserEntity user;

    /**
     * A single mutable list shared by every screen through this static reference.
     */
    public static List<ImageItem> mDataList = new ArrayList<ImageItem>();

    @Override
    public void onCreate() {
        super.onCreate();

        JPushInterface.setDebugMode(true);//开启调试信息
        JPushInterface.init(this);

        //设置是否需要推送提醒
        boolean isPush = false;
        // Defaults to true, so push stays on unless the preference was saved as false.
        isPush = SharedPreferencesUtil.getBoolean(getApplicationContext(), "IS_PUSH", true);
        if (!isPush) {
            JPushInterface.stopPush(getApplicationContext());
        }

        //设置是否需要声音提醒
        boolean isSound = false;
        isSound = SharedPreferencesUtil.getBoolean(getApplicationContext(), "IS_SOUND", true);
        // Both branches set the same icon and auto-cancel flag. They differ only in
        // notificationDefaults, and either way the builder is registered under id 101.
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(getApplicationContext());
        if (!isSound) {
            builder.statusBarDrawable = R.drawable.ic_launcher;// 设置通知栏小图标
            builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;//设置点击后即清除通知

            builder.notificationDefaults = Notification.DEFAULT_VIBRATE;//振动
            JPushInterface.setPushNotificationBuilder(101, builder);
        } else {
            builder.statusBarDrawable = R.drawable.ic_launcher;// 设置通知栏小图标
            builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;//设置点击后即清除通知

            builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;//声音、振动
            JPushInterface.setPushNotificationBuilder(101, builder);
        }
    }
}
