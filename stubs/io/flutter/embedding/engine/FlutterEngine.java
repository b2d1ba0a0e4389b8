package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Flutter engine (no Flutter engine on this machine): one messenger, and a plugin
 * registry that attaches each plugin to the engine and, for an engine of an activity, to that
 * activity, and keeps it so that destroying the engine detaches it again.
 */
public class FlutterEngine {
    private final Context context;
    private final BinaryMessenger messenger = new BinaryMessenger();
    private final List<FlutterPlugin> plugins = new ArrayList<>();

    public FlutterEngine(Context context) {
        this.context = context;
    }

    public BinaryMessenger getDartExecutor() {
        return messenger;
    }

    public PluginRegistry getPlugins() {
        // Adds duplicates too; Flutter skips a class already added.
        return plugin -> {
            plugins.add(plugin);
            plugin.onAttachedToEngine(binding());
            if (plugin instanceof ActivityAware && context instanceof Activity) {
                ((ActivityAware) plugin).onAttachedToActivity(() -> (Activity) context);
            }
        };
    }

    /** Detaches every plugin added: each ActivityAware one from the activity first, then each from the engine. */
    public void destroy() {
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware && context instanceof Activity) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
        }
        for (FlutterPlugin plugin : plugins) {
            plugin.onDetachedFromEngine(binding());
        }
        plugins.clear();
    }

    private FlutterPlugin.FlutterPluginBinding binding() {
        // New one per call; Flutter passes one shared binding.
        return new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), messenger);
    }
}
