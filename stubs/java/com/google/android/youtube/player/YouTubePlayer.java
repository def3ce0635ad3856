// Stand-in for the YouTube Android Player API, which no registry serves: only the members that
// GalleryVideos calls. A player plays nothing: YouTubePlayerView shows the id it was given.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void loadVideo(String videoId);

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
