package com.bridabex.android.auth;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;

import rx.Observable;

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
     * Returns an {@link rx.Observable} which signs the user in anonymously and then,
     * if that succeeded and a current user exists, emits that user's token.
     */
    public Observable<String> getToken() {
        return
                Observable.create((Observable.OnSubscribe<Boolean>) emitter -> {
                            // Nothing is emitted until the callback passed here runs; the emitted
                            // value is authResult.getUser().isAnonymous(), not a fixed true.
                            FirebaseAuth.getInstance().signInAnonymously().addOnSuccessListener(
                                    (OnSuccessListener<com.google.firebase.auth.AuthResult>) authResult -> {
                                        Timber.d("User signedInAnonymously %s", authResult.getUser().isAnonymous());
                                        emitter.onNext(authResult.getUser().isAnonymous());
                                        emitter.onCompleted();
                                    }
                            ).addOnFailureListener(emitter::onError);

                        }
                )
                        .flatMap(signedOut -> Observable.create((Observable.OnSubscribe<String>) emitter -> {
                            // If the flag is false or no current user exists, this emitter is
                            // never called, so the Observable emits no token and does not
                            // complete.
                            if (signedOut && FirebaseAuth.getInstance().getCurrentUser() != null) {
                                FirebaseAuth.getInstance().getCurrentUser().getIdToken(false).addOnSuccessListener(
                                        (OnSuccessListener<GetTokenResult>) tokenResult -> {
                                            try {
                                                String token = tokenResult.getToken();
                                                emitter.onNext(token);
                                            } catch (Exception e) {
                                                emitter.onError(e);
                                            } finally {
                                                emitter.onCompleted();
                                            }
                                        }).addOnFailureListener(emitter::onError);
                            }
                        }));
    }

    public Observable<Boolean> isSignedOut() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signOut();
        // The null check runs when isSignedOut is called, not on subscription. auth.signOut() runs
        // before the check.
        return Observable.just(auth.getCurrentUser() == null);
    }
}
