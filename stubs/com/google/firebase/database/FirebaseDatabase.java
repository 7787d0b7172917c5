// Stand-in for the Firebase Realtime Database client, which no registry here serves, and for its
// server: one tree of JSON values kept in this process. The system property "firebase.data" names a
// JSON file that is loaded as the server's data when the database is first used.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {
    static final Gson GSON = new Gson();
    private static FirebaseDatabase instance;

    private JsonObject root = new JsonObject();
    /** Each value listener with the path it hears. */
    private final Map<ValueEventListener, String> watchers = new LinkedHashMap<>();
    private long lastPushId;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            String file = System.getProperty("firebase.data", "");
            if (!file.isEmpty()) {
                try (Reader reader = new FileReader(file)) {
                    instance.root = JsonParser.parseReader(reader).getAsJsonObject();
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot load " + file, e);
                }
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    /** Writes value (null removes it) at path, then tells the listeners at, above or under it. */
    void set(String path, JsonElement value) {
        String[] keys = segments(path);
        if (keys.length == 0) {
            root = value instanceof JsonObject ? (JsonObject) value : new JsonObject();
        } else {
            JsonObject parent = root;
            for (int i = 0; i < keys.length - 1; i++) {
                JsonElement next = parent.get(keys[i]);
                if (!(next instanceof JsonObject)) {
                    next = new JsonObject();
                    parent.add(keys[i], next);
                }
                parent = (JsonObject) next;
            }
            if (value == null) parent.remove(keys[keys.length - 1]);
            else parent.add(keys[keys.length - 1], value);
        }
        for (Map.Entry<ValueEventListener, String> watcher : watchers.entrySet()) {
            String watched = watcher.getValue();
            if (isUnder(path, watched) || isUnder(watched, path)) deliver(watched, watcher.getKey());
        }
    }

    private static boolean isUnder(String path, String parent) {
        return parent.isEmpty() || path.equals(parent) || path.startsWith(parent + "/");
    }

    void listen(String path, ValueEventListener listener) {
        watchers.put(listener, path);
        deliver(path, listener);
    }

    void unlisten(ValueEventListener listener) {
        watchers.remove(listener);
    }

    /** Hands the value at path to the listener on the main thread, after the current call returns. */
    void deliver(String path, ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            JsonElement value = new DataSnapshot(root).child(path).value;
            listener.onDataChange(new DataSnapshot(value == null ? null : value.deepCopy()));
        });
    }

    synchronized String pushId() {
        lastPushId = Math.max(lastPushId + 1, System.currentTimeMillis() * 1000);
        return String.format("-%017d", lastPushId);
    }
}
