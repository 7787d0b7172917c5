// Stand-in for Firebase Auth, a sign-in service: one user is always signed in, with the id and name
// given by the system properties "firebase.uid" and "firebase.name"; an empty name stands for an
// account that has no display name.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        String name = System.getProperty("firebase.name", "Traveller");
        return new FirebaseUser(System.getProperty("firebase.uid", "user1"), name.isEmpty() ? null : name);
    }
}
