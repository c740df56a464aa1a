// Stands in for AuthResult of com.google.firebase:firebase-auth (no registry serves it): the user a
// sign-in gave.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
