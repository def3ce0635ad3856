// Stand-in for the YouTube Android Player API, which no registry serves: only the members that
// GalleryVideos calls. The activity base that hosts a YouTubePlayerView.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
