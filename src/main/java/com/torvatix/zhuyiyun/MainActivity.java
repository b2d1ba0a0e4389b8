/*
 * Hosts the Flutter app and wires native code into it: configuring the engine registers the info
 * and PDA method channels on its Dart executor and adds the PDA and UHF plugins. Each key press is
 * then passed to both native sides.
 */
package com.torvatix.zhuyiyun;

import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.selbenia.uhfplugin.zyy_uhf_plugin.ZyyUhfPlugin;
import com.selbenia.uhfplugin.zyy_uhf_plugin.rfid.RfidScanner;
import com.torvatix.zhuyiyun.flutterNativePlugin.InfoPlugin;
import com.torvatix.zhuyiyun.flutterNativePlugin.PDAPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

public class MainActivity extends FlutterActivity {

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        InfoPlugin.registerMethodChannel(flutterEngine.getDartExecutor(), this);
        PDAPlugin.registerMethodChannel(flutterEngine.getDartExecutor(), this);
        flutterEngine.getPlugins().add(PDAPlugin.getInstance());
        flutterEngine.getPlugins().add(new ZyyUhfPlugin());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        PDAPlugin.getInstance().notificationOnKeyDown(keyCode, event);
        // Runs for every key code, since no key is checked here, and the event then still goes on
        // to the default key handling below.
        RfidScanner.getInstance().getRfidInfo_single_keyDown();
        return super.onKeyDown(keyCode, event);
    }
}
