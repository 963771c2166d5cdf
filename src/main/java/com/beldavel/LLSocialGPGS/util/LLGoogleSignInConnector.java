/*
 * Keeps one app-wide Google Sign-In session for a games-configured client and reports outcomes to
 * registered listeners. initializeInstance stores the activity and builds the client. authenticate
 * then tries silent sign-in, the interactive sign-in screen, or both. Results of screens started
 * for result come back through the activity listener, to which the host must forward its
 * onActivityResult calls. Permission requests add scopes to the cached account, and once a scope
 * is granted the client is rebuilt so later sign-ins carry it. All state lives in the single
 * instance: the connecting flag, the pending permission callback, the listeners and the server
 * auth code.
 */
package com.beldavel.LLSocialGPGS.util;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.beldavel.LLActivity.util.LLCustomDebug;
import com.beldavel.LLActivity.util.LLInterfaces;
import com.beldavel.LLSocialGPGS.util.Interfaces.ILLPermissionListener;
import com.beldavel.LLSocialGPGS.util.Interfaces.ILLSignInListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LLGoogleSignInConnector {
    private static final String TAG = "LLGoogleSignInConnector";
    /**
     * Request codes for the screens this class starts; onActivityResult dispatches on them, so
     * they must stay distinct from each other and from codes used elsewhere in the host activity.
     */
    private static final int RC_RES_ACTIVITY_SIGN_IN = 5100;
    private static final int RC_REQUEST_PERMISSION_PROFILE = 5101;
    private static final int RC_REQUEST_PERMISSION_DRIVE = 5102;
    private static final int RC_REQUEST_PERMISSION_GAMES_LITE = 5103;
    /**
     * _isConnecting is set when a sign-in attempt starts and cleared when it ends, and
     * authenticate uses it to avoid overlapping attempts. _isRequestServerAuthCode only takes
     * effect at the next setupGoogleSignInClient.
     */
    private boolean _isConnecting, _isRequestServerAuthCode;
    private Activity _activity = null;
    /**
     * Single slot for the pending permission result: a second requestPermission before the first
     * result arrives replaces it, so only the latest listener is called.
     */
    private ILLPermissionListener _permissionCallback;
    private LLInterfaces.ILLActivityListener _activityListener = new LLInterfaces.ILLActivityListener() {
        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            LLCustomDebug.logDebug(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");
            // Returns true only for this class's own request codes, so the host can pass any other
            // result on to other handlers.
            switch (requestCode) {
                case RC_RES_ACTIVITY_SIGN_IN:
                    handleResultSignIn(resultCode, data);
                    break;
                case RC_REQUEST_PERMISSION_PROFILE:
                case RC_REQUEST_PERMISSION_DRIVE:
                case RC_REQUEST_PERMISSION_GAMES_LITE:
                    handleResultRequestPermission(requestCode, resultCode);
                    break;
                default:
                    return false;
            }
            return true;
        }

        @Override
        public void onStop() {

        }

        @Override
        public void onDestroy() {
        }
    };
    /**
     * Null until initializeInstance runs; signIn, silentSignIn and singOut dereference it, so
     * initializeInstance must come first.
     */
    private GoogleSignInClient _googleSignInClient = null;
    private List<ILLSignInListener> _listeners = new ArrayList<>();
    /**
     * Records every permission passed to the public requestPermission, granted or not; nothing
     * shown removes entries, so once Profile is added the check in onSignedIn stays false for
     * good.
     */
    private Set<LLGooglePermission> _requestedPermissions = new HashSet<>();
    private String _webClientId = null;
    private String _serverAuthCode = null;

    /**
     * Holder class: the instance is created the first time getInstance is called, and class
     * initialisation guarantees this happens once.
     */
    private static class Singleton {
        private static final LLGoogleSignInConnector instance = new LLGoogleSignInConnector();

        private static LLGoogleSignInConnector getInstance() {
            return instance;
        }
    }

    private LLGoogleSignInConnector() {
    }

    /**
     * Rebuilds the client so it picks up newly granted scopes, then runs silent sign-in only if an
     * account is cached. silentSignIn receives the negation of isInteractive, so
     * fullReconnection(false) may fall back to the sign-in screen and fullReconnection(true) never
     * does.
     */
    private void fullReconnection(boolean isInteractive) {
        LLCustomDebug.logDebug(TAG, "Start full reconnection");
        setupGoogleSignInClient();
        if (isSignedIn())
            silentSignIn(!isInteractive);
    }

    private Activity getCurrentActivity() {
        return _activity;
    }

    private boolean hasPermission(Scope scope) {
        return GoogleSignIn.hasPermissions(getLastSignedInAccount(), new Scope[]{scope});
    }

    public static LLGoogleSignInConnector getInstance() {
        return Singleton.getInstance();
    }

    /**
     * RESULT_OK counts as granted. A Drive grant triggers a full reconnection, a Profile grant
     * only a client rebuild, and GamesLite changes nothing; in every case the pending callback
     * gets the outcome once and is then cleared.
     */
    private void handleResultRequestPermission(int requestCode, int resultCode) {
        boolean isPermitted = resultCode == Activity.RESULT_OK;
        if (isPermitted) {
            LLCustomDebug.logDebug(TAG, "Received permission with request code: " + requestCode);
            switch (requestCode) {
                case RC_REQUEST_PERMISSION_GAMES_LITE:
                    break;
                case RC_REQUEST_PERMISSION_DRIVE:
                    fullReconnection(false);
                    break;
                case RC_REQUEST_PERMISSION_PROFILE:
                    setupGoogleSignInClient();
                    break;
            }
        } else {
            LLCustomDebug.logDebug(TAG, "Access denied. Permission with request code: " + requestCode);
        }
        if (_permissionCallback != null) {
            _permissionCallback.onComplete(isPermitted);
            _permissionCallback = null;
        }
    }

    private void handleResultSignIn(int resultCode, Intent data) {
        // Cleared first so that every outcome (success, error or cancel) ends the attempt;
        // onSignedIn may start a new one.
        _isConnecting = false;
        if (resultCode == Activity.RESULT_OK) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                LLCustomDebug.logDebug(TAG, "Interactive sig-in successful");
                // getResult throws ApiException when the intent carries a failed status, which the
                // catch turns into a failure notice.
                onSignedIn(task.getResult(ApiException.class));
            } catch (ApiException e) {
                LLCustomDebug.logDebug(TAG, "Interactive sig-in failed. " + e.getStatusCode() + e.getMessage());
                notifyListeners(false);
            }
        } else {
            LLCustomDebug.logDebug(TAG, "Interactive sig-in canceled");
            notifyListeners(false);
        }
    }

    /**
     * Must run before any other call: it stores the activity used for the client, for account
     * lookups and for starting screens, and builds the first client.
     */
    public static void initializeInstance(@NonNull Activity activity) {
        LLCustomDebug.logDebug(TAG, "Initialize LLGoogleSignInConnector");
        getInstance()._activity = activity;
        getInstance().setupGoogleSignInClient();
    }

    /**
     * Every registered listener gets the same result and stays registered; a listener added twice
     * is called twice.
     */
    private void notifyListeners(boolean success) {
        if (_listeners != null) {
            for (ILLSignInListener listener : _listeners) {
                listener.onComplete(success);
            }
        }
    }

    private void onSignedIn(GoogleSignInAccount signedInAccount) {
        // Keeps the previous code when server auth codes are not requested; only authenticate and
        // a failed silent sign-in reset it to null.
        if (_isRequestServerAuthCode) {
            _serverAuthCode = signedInAccount.getServerAuthCode();
        }
        LLCustomDebug.logDebug(TAG, "Server auth code " + (_serverAuthCode != null ? "received" : "null"));
        LLCustomDebug.logDebug(TAG, "Id " + signedInAccount.getId());
        // When the account already holds the profile scope but Profile was never requested here,
        // the call only records Profile (the scope is present, so no screen and no callback), and
        // the reconnection rebuilds the client with profile. That reconnection lands here again,
        // now finds Profile recorded, and takes the else branch, so the loop runs once. Otherwise
        // the attempt ends and listeners hear success.
        if (hasPermission(LLGooglePermission.Profile) && (!isRequestedPermission(LLGooglePermission.Profile))) {
            requestPermission(LLGooglePermission.Profile, null);
            fullReconnection(true);
        } else {
            _isConnecting = false;
            notifyListeners(true);
        }
    }

    /**
     * Shows the consent screen for the given scopes on the cached account; the result arrives
     * through onActivityResult under requestCode.
     */
    private void requestPermission(int requestCode, Scope... scopes) {
        LLCustomDebug.logDebug(TAG, "Request scopes");
        for (int i = 0; i < scopes.length; i++) {
            LLCustomDebug.logDebug(TAG, "scope " + scopes[i]);
        }
        GoogleSignIn.requestPermissions(getCurrentActivity(), requestCode, getLastSignedInAccount(), scopes);
    }

    /**
     * Null or empty ids are ignored and leave earlier settings intact. The flags only affect
     * clients built afterwards, so call this before initializeInstance or before a reconnection
     * for the code to be requested.
     */
    public static void requestServerAuthCode(String webClientId) {
        if (webClientId == null || webClientId.isEmpty()) {
            LLCustomDebug.logDebug(TAG, "ServerAuthCode will not be requested. WebClientId can't be null or empty!");
            return;
        }
        getInstance()._isRequestServerAuthCode = true;
        getInstance()._webClientId = webClientId;
    }

    private void setupGoogleSignInClient() {
        LLCustomDebug.logDebug(TAG, "Setup google sign in client");
        // Starts from the games sign-in defaults and adds the profile and app-folder scopes only
        // when the cached account already holds them, so a rebuild after a grant keeps those
        // scopes on later sign-ins.
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        if (_isRequestServerAuthCode) {
            LLCustomDebug.logDebug(TAG, "Request server auth code");
            builder = builder.requestServerAuthCode(_webClientId);
        }
        if (hasPermission(LLGooglePermission.Profile)) {
            LLCustomDebug.logDebug(TAG, "Request profile");
            builder = builder.requestProfile();
        }
        if (hasPermission(LLGooglePermission.DriveAppFolder)) {
            LLCustomDebug.logDebug(TAG, "Request DriveAppFolder");
            builder = builder.requestScopes(Drive.SCOPE_APPFOLDER);
        }
        _googleSignInClient = GoogleSignIn.getClient(getCurrentActivity(), builder.build());
    }

    /**
     * Opens the account picker; handleResultSignIn receives the outcome under
     * RC_RES_ACTIVITY_SIGN_IN.
     */
    private void signIn() {
        LLCustomDebug.logDebug(TAG, "Interactive sign-in");
        _isConnecting = true;
        Intent signInIntent = _googleSignInClient.getSignInIntent();
        getCurrentActivity().startActivityForResult(signInIntent, RC_RES_ACTIVITY_SIGN_IN);
    }

    private void silentSignIn(boolean isInteractive) {
        LLCustomDebug.logDebug(TAG, "Try silent sign-in");
        _isConnecting = true;
        // The completion listener is not bound to the activity, so the attempt still ends when
        // that activity stops before the result arrives.
        _googleSignInClient
                .silentSignIn()
                .addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            LLCustomDebug.logDebug(TAG, "Silent sign-in is successful");
                            GoogleSignInAccount signedInAccount = task.getResult();
                            onSignedIn(signedInAccount);
                        } else {
                            LLCustomDebug.logDebug(TAG, "Silent sign-in is failed");
                            // A failed silent attempt drops any old auth code. With isInteractive
                            // true it continues with the sign-in screen and stays connecting;
                            // otherwise the attempt ends without notifying listeners.
                            _serverAuthCode = null;
                            if (isInteractive)
                                signIn();
                            else
                                _isConnecting = false;
                        }
                    }
                });
    }

    public void authenticate(boolean isInteractive) {
        LLCustomDebug.logDebug(TAG, "Call authenticate");
        // While an attempt is running, listeners get the current signed-in state at once instead
        // of starting a second attempt. Otherwise the old auth code is cleared: isInteractive true
        // starts with silent sign-in, which may fall back to the screen, and false tries silent
        // sign-in alone.
        if (!_isConnecting) {
            _serverAuthCode = null;
            silentSignIn(isInteractive);
        } else {
            notifyListeners(isSignedIn());
        }
    }

    public LLInterfaces.ILLActivityListener getActivityListener() {
        return _activityListener;
    }

    public GoogleSignInAccount getLastSignedInAccount() {
        return GoogleSignIn.getLastSignedInAccount(getCurrentActivity());
    }

    public String getServerAuthCode() {
        // Returns an empty string rather than null when no code has been received.
        if (_serverAuthCode == null)
            return "";
        return _serverAuthCode;
    }

    public boolean hasPermission(LLGooglePermission permission) {
        boolean result = false;
        // Maps each permission to the scope checked on the cached account; Profile is checked with
        // the plain "profile" scope string.
        switch (permission) {
            case Profile:
                result = hasPermission(new Scope("profile"));
                break;
            case DriveAppFolder:
                result = hasPermission(Drive.SCOPE_APPFOLDER);
                break;
            case GamesLite:
                result = hasPermission(Games.SCOPE_GAMES_LITE);
                break;
        }
        return result;
    }

    public boolean isConnecting() {
        return _isConnecting;
    }

    public boolean isRequestedPermission(LLGooglePermission permission) {
        return _requestedPermissions.contains(permission);
    }

    public boolean isSignedIn() {
        // True whenever a cached account exists, even if this instance never completed a sign-in.
        return GoogleSignIn.getLastSignedInAccount(getCurrentActivity()) != null;
    }

    public void removeListener(ILLSignInListener listener) {
        _listeners.remove(listener);
    }

    public void requestPermission(LLGooglePermission permission, ILLPermissionListener listener) {
        // Overwrites any pending callback and records the request before checking. An already
        // granted scope answers true at once; otherwise the consent screen is shown and the answer
        // comes through handleResultRequestPermission. DriveAppFolder asks for GamesLite and the
        // app folder together.
        _permissionCallback = listener;
        _requestedPermissions.add(permission);
        if (hasPermission(permission)) {
            if (_permissionCallback != null) {
                _permissionCallback.onComplete(true);
                _permissionCallback = null;
            }
        } else {
            switch (permission) {
                case Profile:
                    requestPermission(RC_REQUEST_PERMISSION_PROFILE, new Scope("profile"));
                    break;
                case DriveAppFolder:
                    requestPermission(RC_REQUEST_PERMISSION_DRIVE, Games.SCOPE_GAMES_LITE, Drive.SCOPE_APPFOLDER);
                    break;
                case GamesLite:
                    requestPermission(RC_REQUEST_PERMISSION_GAMES_LITE, Games.SCOPE_GAMES_LITE);
                    break;
            }
        }
    }

    public void setListener(ILLSignInListener listener) {
        _listeners.add(listener);
    }

    public void singOut() {
        LLCustomDebug.logDebug(TAG, "Sign-out");
        // Does nothing when no account is cached. The result of the sign-out task is not observed,
        // and _serverAuthCode and the listeners are left as they are.
        if (isSignedIn())
            _googleSignInClient.signOut();
    }

}
