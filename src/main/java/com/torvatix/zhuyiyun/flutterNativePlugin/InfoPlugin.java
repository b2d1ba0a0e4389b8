/*
 * Exposes three native helpers to Flutter over one method channel: opening a content picker at a
 * given path, reading the CHANNEL manifest meta-data value, and returning the public Downloads
 * directory path. registerMethodChannel must be called with a messenger and a context before Dart
 * can reach them. The handler dispatches on the call's method name, and the context captured at
 * registration is the only state the helpers share.
 */
package com.torvatix.zhuyiyun.flutterNativePlugin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public class InfoPlugin {

    /**
     * The Dart side must use this exact channel name, and the method strings below, for its calls
     * to reach the handler.
     */
    static final String pluginChannel = "com.selbenia.nativePluginChannel";

    static final String method_jumpToFolderChannel = "jumpToFolderChannel";
    static final String method_getFlavorChannel = "getFlavorChannel";
    static final String method_getDownloadsDirectory = "getDownloadsDirectory";

    /// register the native info channel
    public static void registerMethodChannel(BinaryMessenger binaryMessenger, Context context)  {
        MethodChannel channel = new MethodChannel(binaryMessenger, pluginChannel);
        channel.setMethodCallHandler((methodCall, result) -> {
            switch (methodCall.method) {
                case method_jumpToFolderChannel: {
                    String path = methodCall.argument("path");
                    jumpToFolder(context,path);
                    // Replies null whether or not a picker opened, because jumpToFolder swallows
                    // ActivityNotFoundException.
                    result.success(null);
                    break;
                }
                case method_getFlavorChannel:
                    // The reply is null when the manifest has no CHANNEL entry or the lookup
                    // fails.
                    result.success(getChannelName(context));
                    break;
                case method_getDownloadsDirectory:
                    result.success(getDownloadsDirectory());
                    break;
            }
        });
    }

    /**
     * Reads the CHANNEL key from the application's manifest meta-data and converts any value with
     * toString, so an integer meta-data value of 5 comes back as "5".
     */
    private static String getChannelName(Context mContext) {
        String channelName = null;
        try {
            PackageManager packageManager = mContext.getPackageManager();
            // GET_META_DATA is required here, because without it metaData is left null and the
            // method always returns null.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                if (applicationInfo.metaData != null) {
                    Object channelNumber = applicationInfo.metaData.get("CHANNEL");
                    if (channelNumber != null) {
                        channelName = channelNumber.toString();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelName;
    }

    /// jump to target folder
    private static void jumpToFolder(Context ctx, String path) {
        // GET_CONTENT with the openable category asks the system for a picker; the parsed path is
        // passed as the initial data, and any MIME type is accepted.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        Uri uri = Uri.parse(path);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // NEW_TASK lets the activity start from a context that is not an Activity, such as the
        // application context; without it, startActivity throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "*/*");

        try {
            // If no app handles the intent, the exception is caught and nothing happens.
            ctx.startActivity(intent);

        } catch (ActivityNotFoundException ex) {
        }
    }

    private static String getDownloadsDirectory() {
        // Returns the path of the shared Downloads directory whether or not it exists or is
        // accessible.
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return file.getAbsolutePath();
    }
}
