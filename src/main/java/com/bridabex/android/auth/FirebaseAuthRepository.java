package com.bridabex.android.auth;

import com.google.android.gms.tasks.c;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.i_2;

import q.e_2;

import timber.log.Timber;

/**
 * Concrete implementation of {@link AuthProvider} for Firebase using the Firebase Auth library.
 *
 */
public class FirebaseAuthRepository implements AuthProvider {

    /**
     * getInstance builds a new object on every call, so instances are never shared.
     */
    private FirebaseAuthRepository() {
    }

    public static FirebaseAuthRepository getInstance() {
        return new FirebaseAuthRepository();
    }


    /**
     * Returns an {@link q.e_2} which signs the user in anonymously and then,
     * if that succeeded and a current user exists, emits that user's token.
     */
    public e_2<String> getToken() {
        return
                e_2.a((e_2.a_2<Boolean>) emitter -> {
                            // Nothing is emitted until the callback passed here runs; the emitted
                            // value is authResult.e(), not a fixed true.
                            FirebaseAuth.getInstance().b().a(
                                    (c<com.google.firebase.auth.c>) authResult -> {
                                        Timber.d("User signedInAnonymously %s", authResult.e());
                                        emitter.onNext(authResult.e());
                                        emitter.onCompleted();
                                    }
                            );

                        }
                )
                        .b(signedOut -> e_2.a((e_2.a_2<String>) emitter -> {
                            // If the flag is false or no current user exists, this emitter is
                            // never called, so the Observable emits no token and does not
                            // complete.
                            if (signedOut && FirebaseAuth.getInstance().a() != null) {
                                FirebaseAuth.getInstance().a().a(false).a(
                                        (c<i_2>) tokenResult -> {
                                            try {
                                                String token = tokenResult.b().c();
                                                emitter.onNext(token);
                                            } catch (Exception e) {
                                                emitter.onError(e);
                                            } finally {
                                                emitter.onCompleted();
                                            }
                                        });
                            }
                        }));
    }

    public e_2<Boolean> isSignedOut() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.c();
        // The null check runs when isSignedOut is called, not on subscription. auth.c() runs
        // before the check.
        return e_2.c(auth.a() == null);
    }
}
