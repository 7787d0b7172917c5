// Stand-in for the Firebase Realtime Database client: a copy of the value at a path.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class DataSnapshot {
    final JsonElement value;

    DataSnapshot(JsonElement value) {
        this.value = value;
    }

    /** The children in the order of their keys. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JsonObject) {
            JsonObject object = (JsonObject) value;
            for (String key : new TreeSet<>(object.keySet())) children.add(new DataSnapshot(object.get(key)));
        }
        return children;
    }

    public DataSnapshot child(String path) {
        JsonElement node = value;
        for (String key : FirebaseDatabase.segments(path)) {
            node = node instanceof JsonObject ? ((JsonObject) node).get(key) : null;
        }
        return new DataSnapshot(node);
    }

    public boolean hasChild(String path) {
        return child(path).value != null;
    }

    /** Builds the record back from its stored properties. */
    public <T> T getValue(Class<T> type) {
        return value == null ? null : FirebaseDatabase.GSON.fromJson(value, type);
    }
}
