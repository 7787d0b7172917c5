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
import java.util.ArrayList;
import java.util.List;

public class FirebaseDatabase {
    static final Gson GSON = new Gson();
    private static FirebaseDatabase instance;

    private JsonObject root = new JsonObject();
    private final List<DatabaseReference> watchedPaths = new ArrayList<>();
    private final List<ValueEventListener> listeners = new ArrayList<>();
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

    JsonElement get(String path) {
        JsonElement node = root;
        for (String key : segments(path)) {
            if (!(node instanceof JsonObject)) return null;
            node = ((JsonObject) node).get(key);
        }
        return node;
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
        for (int i = 0; i < listeners.size(); i++) {
            String watched = watchedPaths.get(i).path;
            if (isUnder(path, watched) || isUnder(watched, path)) {
                deliver(watchedPaths.get(i), listeners.get(i));
            }
        }
    }

    private static boolean isUnder(String path, String parent) {
        return parent.isEmpty() || path.equals(parent) || path.startsWith(parent + "/");
    }

    void listen(DatabaseReference ref, ValueEventListener listener) {
        watchedPaths.add(ref);
        listeners.add(listener);
        deliver(ref, listener);
    }

    /** Hands the value at ref to the listener on the main thread, after the current call returns. */
    void deliver(DatabaseReference ref, ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            JsonElement value = get(ref.path);
            listener.onDataChange(new DataSnapshot(value == null ? null : value.deepCopy()));
        });
    }

    synchronized String pushId() {
        lastPushId = Math.max(lastPushId + 1, System.currentTimeMillis() * 1000);
        return String.format("-%017d", lastPushId);
    }
}
