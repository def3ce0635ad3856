package com.syberex.srcapital;

/**
 * Configuration for the YouTube player in GalleryVideos. Put the project's YouTube Data API key
 * here; it is not part of the source.
 */
public class YoutubeConfig {
    private static final String API_KEY = "YOUR_API_KEY";

    public static String getApi_key() {
        return API_KEY;
    }
}
