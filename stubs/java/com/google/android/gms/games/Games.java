/*
 * Stand-in for Google Play services' Games (a sign-in service, not rebuilt): its games-lite scope.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Scope;

public final class Games {
    public static final Scope SCOPE_GAMES_LITE = new Scope("https://www.googleapis.com/auth/games_lite");
}
