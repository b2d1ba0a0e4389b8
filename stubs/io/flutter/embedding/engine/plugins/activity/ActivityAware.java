package io.flutter.embedding.engine.plugins.activity;

/** Stand-in for the Flutter engine's ActivityAware (no Flutter engine on this machine). */
public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
