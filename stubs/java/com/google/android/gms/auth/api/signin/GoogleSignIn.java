/*
 * Stand-in for Google Play services' GoogleSignIn (a sign-in service, not rebuilt): keeps the
 * account of the last sign-in in this process, and reads the stand-in screens' results.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;
import java.util.LinkedHashSet;

public final class GoogleSignIn {
    /** Status of a sign-in result that holds no account. */
    static final int SIGN_IN_FAILED = 12500;

    static GoogleSignInAccount account;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /**
     * The context is ignored: the account comes from the static field that a sign-in result sets
     * and signOut clears, whereas Google's reads the sign-in saved for the app on the device.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return account;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.grantedScopes.containsAll(Arrays.asList(scopes));
    }

    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account,
            Scope... scopes) {
        activity.startActivityForResult(new Intent(activity, SignInActivity.class)
                .putExtra(SignInActivity.EXTRA_CONSENT, true)
                .putExtra(SignInActivity.EXTRA_SCOPES, SignInActivity.uris(Arrays.asList(scopes))), requestCode);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(SignInActivity.EXTRA_ACCOUNT_ID);
        if (id == null) {
            return new Task<>(null, new ApiException(SIGN_IN_FAILED));
        }
        LinkedHashSet<Scope> scopes = new LinkedHashSet<>();
        for (String uri : data.getStringArrayExtra(SignInActivity.EXTRA_SCOPES)) {
            scopes.add(new Scope(uri));
        }
        account = new GoogleSignInAccount(id, data.getStringExtra(SignInActivity.EXTRA_SERVER_AUTH_CODE), scopes);
        return new Task<>(account, null);
    }
}
