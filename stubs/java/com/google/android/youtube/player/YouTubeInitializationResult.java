// Stand-in for the YouTube Android Player API, which no registry serves: only the members that
// GalleryVideos calls. Why a player could not start.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS
}
