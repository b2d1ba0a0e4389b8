package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.plugin.common.BinaryMessenger;

/**
 * Stand-in for the Flutter engine (no Flutter engine on this machine): one messenger, and a plugin
 * registry that attaches each plugin to the engine and, for an engine of an activity, to that
 * activity.
 */
public class FlutterEngine {
    private final Context context;
    private final BinaryMessenger messenger = new BinaryMessenger();

    public FlutterEngine(Context context) {
        this.context = context;
    }

    public BinaryMessenger getDartExecutor() {
        return messenger;
    }

    public PluginRegistry getPlugins() {
        return plugin -> {
            plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), messenger));
            if (plugin instanceof ActivityAware && context instanceof Activity) {
                ((ActivityAware) plugin).onAttachedToActivity(() -> (Activity) context);
            }
        };
    }
}
