// Stand-in for the Flutter engine's platform view registry. Dart asks for a view with the method
// "create" {id, viewType, params} on the channel flutter/platform_views, which the engine routes
// here; the reply is the view's id.
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final Map<Integer, PlatformView> views = new HashMap<>();

    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        // A repeated id replaces the factory here; Flutter keeps the first.
        return factories.put(viewTypeId, factory) == null;
    }

    public PlatformView create(Context context, int id, String viewType, Object params) {
        PlatformView view = factories.get(viewType).create(context, id, params);
        views.put(id, view);
        return view;
    }

    public PlatformView getView(int id) {
        return views.get(id);
    }
}
