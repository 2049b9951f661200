// Stand-in for Firebase Authentication; the real service is not available here.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public void signOut() {
        // The app never signs in to Firebase, so this stand-in holds no user to sign out.
    }
}
