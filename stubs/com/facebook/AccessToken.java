// Stands in for the Facebook SDK's com.facebook.AccessToken: the token string of a signed-in
// account (see login/LoginManager).
package com.facebook;

public final class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
