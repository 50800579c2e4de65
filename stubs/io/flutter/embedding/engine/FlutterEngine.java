// Stand-in for the Flutter engine: it holds the in-process messenger, adds plugins with their
// bindings and serves Dart's requests for platform views. No Dart code runs here.
package io.flutter.embedding.engine;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformViewRegistry;

public class FlutterEngine {
    private final Activity activity;
    private final BinaryMessenger dartExecutor = new BinaryMessenger();
    private final PlatformViewRegistry platformViewRegistry = new PlatformViewRegistry();
    private final FlutterPlugin.FlutterPluginBinding binding;
    private final PluginRegistry plugins = new PluginRegistry();

    public FlutterEngine(Activity activity) {
        this.activity = activity;
        binding = new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(), dartExecutor,
                platformViewRegistry);
        new MethodChannel(dartExecutor, "flutter/platform_views").setMethodCallHandler((call, result) -> {
            if ("create".equals(call.method)) {
                int id = call.argument("id");
                platformViewRegistry.create(activity, id, call.argument("viewType"), call.argument("params"));
                result.success(id);
            } else {
                result.notImplemented();
            }
        });
    }

    public BinaryMessenger getDartExecutor() {
        return dartExecutor;
    }

    public PlatformViewRegistry getPlatformViewRegistry() {
        return platformViewRegistry;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public class PluginRegistry {
        private final List<FlutterPlugin> added = new ArrayList<>();

        /** Attaches the plugin to the engine and, when it asks for one, to the host activity. */
        public void add(FlutterPlugin plugin) {
            // Flutter's registry skips a plugin whose class it already holds; this stub adds and
            // attaches it again.
            added.add(plugin);
            plugin.onAttachedToEngine(binding);
            // Flutter shares one activity binding among plugins and attaches only while an
            // activity is attached. This stub gives each plugin a new binding at once.
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(new ActivityPluginBinding(activity));
            }
        }

        public FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) {
            for (FlutterPlugin plugin : added) {
                if (pluginClass.isInstance(plugin)) {
                    return plugin;
                }
            }
            return null;
        }

        public void removeAll() {
            for (FlutterPlugin plugin : added) {
                if (plugin instanceof ActivityAware) {
                    ((ActivityAware) plugin).onDetachedFromActivity();
                }
                plugin.onDetachedFromEngine(binding);
            }
            added.clear();
        }
    }
}
