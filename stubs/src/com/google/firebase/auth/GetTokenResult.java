// Stands in for GetTokenResult of com.google.firebase:firebase-auth (no registry serves it): the ID
// token FirebaseUser.getIdToken handed out.
package com.google.firebase.auth;

public class GetTokenResult {
    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
