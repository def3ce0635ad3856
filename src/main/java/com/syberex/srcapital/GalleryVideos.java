/*
 * Plays YouTube videos in an embedded player above a list of videos whose ids are cached in shared
 * preferences. The player view is initialised with the API key and starts the video in vid. Once
 * the player is ready it is kept in a field, so tapping a list row loads that row's video. Each
 * row shows a thumbnail loaded by Glide and a title fetched by a Volley request to YouTube's
 * oEmbed endpoint.
 */
package com.syberex.srcapital;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryVideos extends YouTubeBaseActivity {
    YouTubePlayerView mYoutubePlayerView;
    YouTubePlayer.OnInitializedListener mOnInitialisedListener;
    int noOfVideos;
    /**
     * Video loaded as soon as the player is ready, before any row is tapped.
     */
    String vid="DZgeJZcpS14";

    /**
     * Slot 0 holds the entry stored under the highest key suffix, so the list runs newest first.
     */
    String[] videoURL=new String[50];
    /**
     * Stays null until initialization succeeds; row taps before then do nothing.
     */
    YouTubePlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_videos);
        mYoutubePlayerView=findViewById(R.id.viewyoutube);

        // to load youtube video inside youtubeplayer view
        mOnInitialisedListener=new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
                youTubePlayer.loadVideo(vid);
                player=youTubePlayer;
            }
            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
            }
        };

        mYoutubePlayerView.initialize(YoutubeConfig.getApi_key(),mOnInitialisedListener);
        // read the stored video ids, newest first, for the thumbnail list
        int i, j;
        SharedPreferences sharedPreferences = getSharedPreferences("your_preferences", Context.MODE_PRIVATE);
        noOfVideos=sharedPreferences.getInt("my_noOfYoutube",0);
        // With 3 stored videos, slots 0, 1 and 2 get keys my_youtube2, my_youtube1 and
        // my_youtube0.
        for (i=0,j=noOfVideos-1;j>=0;i++,j--){
            videoURL[i]=sharedPreferences.getString("my_youtube"+j,"");
        }
        ListView mListView=findViewById(R.id.lvvids);
        mListView.setAdapter(new CustomAdapter());

    }
    class CustomAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // The row count equals the stored count, so each position points to a filled slot in
            // videoURL.
            return noOfVideos;
        }

        @Override
        public Object getItem(int position) {
            // Rows carry no item object or stable id; getView reads videoURL by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Reuses the recycled row when one is given and inflates a new one only otherwise.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.galleryvideosrvfile, parent, false);
            }

            ImageView thumbnail=convertView.findViewById(R.id.ivthumb);
            TextView title=convertView.findViewById(R.id.tvthumb);
            ConstraintLayout cl=convertView.findViewById(R.id.clthumb);

            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(GalleryVideos.this);
            circularProgressDrawable.setStrokeWidth(5f);
            circularProgressDrawable.setCenterRadius(30f);
            circularProgressDrawable.start();
            // mqdefault.jpg is YouTube's medium-quality thumbnail for the video id.
            String urlpic="https://img.youtube.com/vi/"+videoURL[position]+"/mqdefault.jpg";
            Glide.with(getApplicationContext())
                    .load(urlpic)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .placeholder(circularProgressDrawable)
                    .into(thumbnail);

            // Every bind, including each reuse of a row, sends a new title request.
            getTitleQuietly("https://www.youtube.com/watch?v="+videoURL[position],title);

            cl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(player!=null){
                        player.loadVideo(videoURL[position]);
                    }
                }
            });

            return convertView;
        }
    }
    /**
     * Shared by all rows and overwritten by every title response.
     */
    String title;
    public void getTitleQuietly(final String url,final TextView tv) {
        if (url != null) {
            // The watch URL is passed as the url parameter; oEmbed answers with JSON that includes
            // a "title" field.
            String oembedUrl = "https://www.youtube.com/oembed?format=json&url=" + url;
            RequestQueue requestQueue = FetchData.queue(this);
            // A recycled row takes the title only of the video it shows now.
            tv.setTag(url);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, oembedUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // The shared title field holds whichever response arrived last. The
                        // TextView passed to this call is set while it still shows this video.
                        title = response.getString("title");
                        if (url.equals(tv.getTag())) {
                            tv.setText(title);
                        }

                    } catch (JSONException e) {
                        // A response without a title leaves the row's text as it was.
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Log the error;
                    Log.e("GalleryVideos", error.toString());
                }
            });
            requestQueue.add(request);
        }
    }
}
