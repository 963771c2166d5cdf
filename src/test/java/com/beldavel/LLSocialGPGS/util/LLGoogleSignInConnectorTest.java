/*
 * Drives the shared Google sign-in connector through Robolectric activities, covering sign-in,
 * sign-out, scope requests and the server auth code. To answer a screen, a test takes the intent
 * the connector started from the activity, builds SignInActivity from it, and returns its result
 * through the connector's activity listener. The connector is one instance for every test. setUp
 * therefore re-initializes it with a fresh activity, and the After method removes the listener and
 * signs out, so no account carries into the next test.
 */
package com.beldavel.LLSocialGPGS.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.SignInActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LLGoogleSignInConnectorTest {
    private final LLGoogleSignInConnector connector = LLGoogleSignInConnector.getInstance();
    /**
     * Every outcome told to the listener, in order, compared as a list.
     */
    private final List<Boolean> heard = new ArrayList<>();
    /**
     * Kept in a field so that removeListener gets the same object that setListener added; a new
     * heard::add each time would be a different object.
     */
    private final Interfaces.ILLSignInListener listener = heard::add;
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LLGoogleSignInConnector.initializeInstance(activity);
        connector.setListener(listener);
    }

    @After
    public void signOut() {
        connector.removeListener(listener);
        // Signs out through the Play services client, so the next test starts with no account.
        GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
    }

    /** Plays the person on the screen the connector started last: accepts it, or cancels it. */
    private void answerScreen(boolean accept, String accountId) {
        // Takes and removes the next started-for-result intent; null means the connector started
        // no screen.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        if (!accept) {
            // A cancel is sent with no result intent.
            connector.getActivityListener().onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
            return;
        }
        // Puts the account id on the intent before the screen is built, so the returned account
        // carries it, as singOutForgetsTheAccount checks.
        started.intent.putExtra(SignInActivity.EXTRA_ACCOUNT_ID, accountId);
        ShadowActivity screen = shadowOf(Robolectric.buildActivity(SignInActivity.class, started.intent).setup().get());
        connector.getActivityListener().onActivityResult(started.requestCode, screen.getResultCode(),
                screen.getResultIntent());
    }

    @Test
    public void authenticateSignsInThroughTheScreenAndTellsEachListener() {
        List<Boolean> removedHeard = new ArrayList<>();
        Interfaces.ILLSignInListener removed = removedHeard::add;
        // setUp already added listener, so adding it again registers it twice. That is why one
        // sign-in puts true into heard twice.
        connector.setListener(listener);
        connector.setListener(removed);
        connector.removeListener(removed);

        connector.authenticate(true);
        answerScreen(true, null);
        assertEquals(Arrays.asList(true, true), heard);
        assertTrue(connector.isSignedIn());
        assertTrue(removedHeard.isEmpty());
        // One copy of listener is left after this, so the cancelled sign-in below adds only one
        // false, giving true, true, false.
        connector.removeListener(listener);

        connector.singOut();
        // With no signed-in account, authenticate(false) starts no screen and leaves the connector
        // not connecting.
        connector.authenticate(false);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(connector.isConnecting());
        connector.authenticate(true);
        answerScreen(false, null);
        assertEquals(Arrays.asList(true, true, false), heard);
        assertFalse(connector.isSignedIn());
    }

    @Test
    public void requestPermissionAsksOnlyForScopesNotHeld() {
        // Signs in first; after that, a permission request opens a screen only when the scope is
        // not yet held.
        connector.authenticate(true);
        answerScreen(true, null);
        List<Boolean> answers = new ArrayList<>();

        connector.requestPermission(LLGooglePermission.DriveAppFolder, answers::add);
        answerScreen(true, null);
        assertTrue(connector.hasPermission(LLGooglePermission.DriveAppFolder));
        // DriveAppFolder is already held, so this request starts no screen and reports true at
        // once, giving answers true, true before the Profile cancel adds false.
        connector.requestPermission(LLGooglePermission.DriveAppFolder, answers::add);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        connector.requestPermission(LLGooglePermission.Profile, answers::add);
        answerScreen(false, null);

        assertEquals(Arrays.asList(true, true, false), answers);
        assertFalse(connector.hasPermission(LLGooglePermission.Profile));
        // A cancelled request still counts as requested, while the permission stays unheld.
        assertTrue(connector.isRequestedPermission(LLGooglePermission.Profile));
    }

    @Test
    public void serverAuthCodeComesWithTheSignIn() {
        LLGoogleSignInConnector.requestServerAuthCode("web-id");
        LLGoogleSignInConnector.requestServerAuthCode("");
        // initializeInstance runs again after both ids are set.
        LLGoogleSignInConnector.initializeInstance(activity);

        connector.authenticate(true);
        // Before the screen answers, the code is the empty string, not null.
        assertEquals("", connector.getServerAuthCode());
        answerScreen(true, null);

        String code = connector.getServerAuthCode();
        assertTrue(code.startsWith("code-"));
        assertEquals(code, connector.getLastSignedInAccount().getServerAuthCode());
    }

    @Test
    public void singOutForgetsTheAccount() {
        connector.authenticate(true);
        answerScreen(true, "player-7");
        // Already signed in, authenticate(false) starts no screen but still tells the listener
        // true, so heard holds one true from the screen and one from this call.
        connector.authenticate(false);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Arrays.asList(true, true), heard);
        assertEquals("player-7", connector.getLastSignedInAccount().getId());

        connector.singOut();
        assertFalse(connector.isSignedIn());
        // After singOut there is no last signed-in account.
        assertNull(connector.getLastSignedInAccount());
    }
}
