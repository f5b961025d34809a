// Replacement for the Firebase Realtime Database (com.google.firebase.database), a server that can't be had:
// the database is the JSON file named by the system property "marriagevideomaker.database".
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
