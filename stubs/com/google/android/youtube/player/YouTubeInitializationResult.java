// Stand-in for the YouTube Android Player API (not served): the reason a player failed to start.
// The stand-in player always starts, so no value is ever handed on.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SERVICE_MISSING
}
