// Stand-in for the YouTube Android Player API, which no registry serves: only the members that
// GalleryVideos calls. A player is not rebuilt here: the view shows the id of the video that
// its player was asked to load.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final TextView playing;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playing = new TextView(context);
        addView(playing);
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, videoId -> playing.setText(videoId), false);
    }
}
