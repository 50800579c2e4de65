/*
 * Forwards events by name to a Recognizer and relays its callbacks to the registered listeners on
 * the main thread. Each send first installs a fresh callback on the engine. That callback posts
 * one Runnable per listener to a main-looper Handler and then passes the name and JSON to the
 * engine.
 */
package app.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class EventDispatcher implements events.EventManager {
    private Context context;
    private Recognizer engine;
    private Handler handler;
    /**
     * Guarded by its own monitor on register, unregister and iteration.
     */
    private ArrayList<events.EventCallback> listeners;

    public EventDispatcher(Context context) {
        this.listeners = new ArrayList<>();
        this.handler = new Handler(Looper.getMainLooper());
        this.context = context;
        try {
            // If construction throws, engine stays null and every later send is dropped.
            this.engine = new Recognizer(this.context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void registerListener(events.EventCallback listener) {
        // Null listeners are never added.
        if (listener != null) {
            synchronized (this.listeners) {
                this.listeners.add(listener);
            }
        }
    }

    @Override
    public void unregisterListener(events.EventCallback listener) {
        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
    }

    @Override
    public void send(final String name, final String json, final byte[] data, final int offset, final int length) {
        // Null or empty names are ignored.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (this.engine != null) {
            // Replaced on every send, so the callback installed last receives engine events.
            this.engine.setEventCallback(new events.EventCallback() {
                @Override
                public void onEvent(String name, String json, byte[] data, int offset, int length) {
                    synchronized (EventDispatcher.this.listeners) {
                        Iterator<events.EventCallback> iterator = EventDispatcher.this.listeners.iterator();
                        while (iterator.hasNext()) {
                            final events.EventCallback listener = iterator.next();
                            // Each listener runs later on the main thread; it is called whether or
                            // not it stays registered.
                            EventDispatcher.this.handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onEvent(name, json, data, offset, length);
                                    }
                                }
                            });
                        }
                    }
                }
            });
            // Only the name and JSON reach the engine; data, offset and length are not passed.
            this.engine.send(name, json);
        }
    }
}
