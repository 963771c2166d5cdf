/*
 * Stand-in for Google Play services' sign-in and consent screens (a sign-in service, not rebuilt).
 * It finishes at once with RESULT_OK. A sign-in returns an account (its id from EXTRA_ACCOUNT_ID
 * when the caller set one) with the asked scopes and, when a web client id was given, a fresh
 * server auth code; a consent adds the asked scopes to the kept account.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.Scope;

import java.util.Collection;
import java.util.UUID;

public class SignInActivity extends Activity {
    public static final String EXTRA_ACCOUNT_ID = "accountId";
    static final String EXTRA_SCOPES = "scopes";
    static final String EXTRA_CONSENT = "consent";
    static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    static final String EXTRA_SERVER_AUTH_CODE = "serverAuthCode";

    static String[] uris(Collection<Scope> scopes) {
        String[] uris = new String[scopes.size()];
        int i = 0;
        for (Scope scope : scopes) {
            uris[i++] = scope.getScopeUri();
        }
        return uris;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String[] scopes = request.getStringArrayExtra(EXTRA_SCOPES);
        if (request.getBooleanExtra(EXTRA_CONSENT, false)) {
            if (GoogleSignIn.account != null) {
                for (String uri : scopes) {
                    GoogleSignIn.account.grantedScopes.add(new Scope(uri));
                }
            }
            setResult(RESULT_OK);
        } else {
            String id = request.getStringExtra(EXTRA_ACCOUNT_ID);
            Intent result = new Intent()
                    .putExtra(EXTRA_ACCOUNT_ID, id == null ? "player-1" : id)
                    .putExtra(EXTRA_SCOPES, scopes);
            if (request.getStringExtra(EXTRA_SERVER_CLIENT_ID) != null) {
                result.putExtra(EXTRA_SERVER_AUTH_CODE, "code-" + UUID.randomUUID());
            }
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
