// Replacement for the Firebase Realtime Database (com.google.firebase.database), a server that can't be had:
// the database is the JSON file named by the system property "marriagevideomaker.database".
// Reads and writes go to that file; listeners are called on the main thread. Only the members this app calls.
package com.google.firebase.database;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FirebaseDatabase {
    public static final String FILE_PROPERTY = "marriagevideomaker.database";
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    private static File file() throws IOException {
        String name = System.getProperty(FILE_PROPERTY);
        if (name == null)
            throw new IOException("no database file: set the system property " + FILE_PROPERTY);
        return new File(name);
    }

    synchronized JSONObject read() throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(file().toPath()), StandardCharsets.UTF_8));
    }

    synchronized void write(JSONObject root) throws IOException, JSONException {
        Files.write(file().toPath(), root.toString(2).getBytes(StandardCharsets.UTF_8));
    }
}
