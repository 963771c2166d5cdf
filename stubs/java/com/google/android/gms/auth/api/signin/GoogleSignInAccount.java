/*
 * Stand-in for Google Play services' GoogleSignInAccount (a sign-in service, not rebuilt): the
 * signed-in id, the scopes granted to it and the server auth code of its sign-in.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public class GoogleSignInAccount {
    private final String id;
    private final String serverAuthCode;
    final Set<Scope> grantedScopes;

    GoogleSignInAccount(String id, String serverAuthCode, Set<Scope> grantedScopes) {
        this.id = id;
        this.serverAuthCode = serverAuthCode;
        this.grantedScopes = grantedScopes;
    }

    public String getId() {
        return id;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
