// Replacement for the Firebase Realtime Database (com.google.firebase.database), a server that can't be had:
// the database is the JSON file named by the system property "marriagevideomaker.database".
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    static final String KEY = ".sv", INCREMENT = "increment";

    // A value that setValue adds to the number stored there, as the server does.
    public static Object increment(long delta) {
        return Collections.singletonMap(KEY, Collections.singletonMap(INCREMENT, delta));
    }
}
