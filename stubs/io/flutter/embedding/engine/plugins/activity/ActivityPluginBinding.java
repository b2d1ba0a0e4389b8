package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/** Stand-in for the Flutter engine's ActivityPluginBinding (no Flutter engine on this machine). */
public interface ActivityPluginBinding {
    /**
     * Flutter's binding also offers the lifecycle and result listeners.
     */
    Activity getActivity();
}
