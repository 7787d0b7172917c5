// Stand-in for the Firebase Realtime Database client: a path in the tree of FirebaseDatabase.
package com.google.firebase.database;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public DatabaseReference child(String child) {
        return new DatabaseReference(database, path.isEmpty() ? child : path + "/" + child);
    }

    /** A child under a new key; keys sort in the order they were made. */
    public DatabaseReference push() {
        return child(database.pushId());
    }

    public String getKey() {
        String[] keys = FirebaseDatabase.segments(path);
        return keys.length == 0 ? null : keys[keys.length - 1];
    }

    /** Stores the value, a record's properties as its children. */
    public void setValue(Object value) {
        database.set(path, value == null ? null : FirebaseDatabase.GSON.toJsonTree(value));
    }

    public void removeValue() {
        database.set(path, null);
    }
}
