package com.bridabex.android;

import com.google.firebase.FirebaseApp;

/**
 * The host's part, which Robolectric takes in place of BridaBexApp in every test (its Test-prefixed name): on a
 * device Firebase's init provider starts Firebase before the app; Robolectric runs no provider.
 */
public class TestBridaBexApp extends BridaBexApp {
    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
