// Stands in for FirebaseUser of com.google.firebase:firebase-auth (no registry serves it): an
// anonymous user of this machine whose ID token is a random string made here, renewed after an hour
// or when a refresh is forced.
package com.google.firebase.auth;

import android.util.Base64;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.security.SecureRandom;

public class FirebaseUser {
    private static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000L;
    private static final SecureRandom RANDOM = new SecureRandom();
    private final String uid;
    private String token;
    private long tokenExpiry;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    /** Users of this stand-in only ever sign in anonymously. */
    public boolean isAnonymous() {
        return true;
    }

    public synchronized Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        long now = System.currentTimeMillis();
        if (forceRefresh || token == null || now >= tokenExpiry) {
            byte[] bytes = new byte[32];
            RANDOM.nextBytes(bytes);
            token = uid + "." + Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            tokenExpiry = now + TOKEN_LIFETIME_MS;
        }
        return Tasks.forResult(new GetTokenResult(token));
    }
}
