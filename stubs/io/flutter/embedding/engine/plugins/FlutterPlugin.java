// Stand-in for the Flutter engine's plugin interface and the binding that the engine hands in.
package io.flutter.embedding.engine.plugins;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformViewRegistry;

public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    class FlutterPluginBinding {
        private final Context applicationContext;
        private final BinaryMessenger binaryMessenger;
        private final PlatformViewRegistry platformViewRegistry;

        public FlutterPluginBinding(Context applicationContext, BinaryMessenger binaryMessenger,
                                    PlatformViewRegistry platformViewRegistry) {
            this.applicationContext = applicationContext;
            this.binaryMessenger = binaryMessenger;
            this.platformViewRegistry = platformViewRegistry;
        }

        public Context getApplicationContext() {
            return applicationContext;
        }

        public BinaryMessenger getBinaryMessenger() {
            return binaryMessenger;
        }

        public PlatformViewRegistry getPlatformViewRegistry() {
            return platformViewRegistry;
        }

        /** Flutter's assets lie in the app's assets under flutter_assets, a package's under packages/NAME. */
        public FlutterAssets getFlutterAssets() {
            return new FlutterAssets() {
                public String getAssetFilePathByName(String assetFileName) {
                    return "flutter_assets/" + assetFileName;
                }

                public String getAssetFilePathBySubpath(String assetSubpath, String packageName) {
                    return getAssetFilePathByName("packages/" + packageName + "/" + assetSubpath);
                }
            };
        }
    }

    /**
     * This stub has two lookups. Flutter's interface also has getAssetFilePathByName with a
     * package name and getAssetFilePathBySubpath without one.
     */
    interface FlutterAssets {
        String getAssetFilePathByName(String assetFileName);

        String getAssetFilePathBySubpath(String assetSubpath, String packageName);
    }
}
