package com.torvatix.zhuyiyun;

import android.view.KeyEvent;

import androidx.annotation.NonNull;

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
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        PDAPlugin.getInstance().notificationOnKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }
}
