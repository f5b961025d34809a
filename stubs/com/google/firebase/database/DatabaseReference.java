// Replacement for the Firebase Realtime Database (com.google.firebase.database), a server that can't be had:
// the database is the JSON file named by the system property "marriagevideomaker.database".
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final List<String> path = new ArrayList<>();

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        for (String part : path.split("/"))
            if (!part.isEmpty())
                this.path.add(part);
    }

    public DatabaseReference child(String childPath) {
        return new DatabaseReference(database, String.join("/", path) + "/" + childPath);
    }

    public DatabaseReference getRef() {
        return this;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            // Reads the file on the calling thread, whereas Firebase reads from its cache or
            // server on its own thread.
            Object node = database.read();
            for (String part : path)
                node = node instanceof JSONObject ? ((JSONObject) node).opt(part)
                        : node instanceof JSONArray ? ((JSONArray) node).opt(Integer.parseInt(part)) : null;
            DataSnapshot snapshot = new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), node);
            main.post(() -> listener.onDataChange(snapshot));
        } catch (Exception e) {
            main.post(() -> listener.onCancelled(new DatabaseError(e.toString())));
        }
    }

    public Task<Void> setValue(Object value) {
        try {
            JSONObject root = database.read(), node = root;
            // On the root reference the empty path makes subList throw, so the task reports
            // failure, whereas Firebase can set the root.
            for (String part : path.subList(0, path.size() - 1)) {
                if (node.optJSONObject(part) == null)
                    node.put(part, new JSONObject());
                node = node.getJSONObject(part);
            }
            String key = path.get(path.size() - 1);
            if (value instanceof Map && ((Map<?, ?>) value).get(ServerValue.KEY) instanceof Map) {
                Number delta = (Number) ((Map<?, ?>) ((Map<?, ?>) value).get(ServerValue.KEY)).get(ServerValue.INCREMENT);
                node.put(key, node.optLong(key, 0) + delta.longValue());
            } else {
                node.put(key, value == null ? null : JSONObject.wrap(value));
            }
            database.write(root);
            return new Task<>(true);
        } catch (Exception e) {
            return new Task<>(false);
        }
    }
}
