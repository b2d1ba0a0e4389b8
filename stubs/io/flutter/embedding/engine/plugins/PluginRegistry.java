package io.flutter.embedding.engine.plugins;

/** Stand-in for the Flutter engine's plugin registry (no Flutter engine on this machine). */
public interface PluginRegistry {
    /**
     * Only add is declared; Flutter's registry also looks up and removes plugins.
     */
    void add(FlutterPlugin plugin);
}
