/*
 * Shows details for one or two fetched video entries passed in the "videos" argument and lets the
 * user play one or pick one to download. Entry 0 is the stream offered by the first row. When a
 * second entry exists, it supplies the thumbnail, title and description, plus a second row with
 * its own size, resolution, play and download controls. With only one entry, a thumbnail is
 * decoded from entry 0's URL on a background task. A pick reports the URL and title through
 * OnUrlSelectedListener and sets videoChosen, which stops onCancel and onDismiss from also
 * reporting a cancel.
 */
package com.telsafen.fbvideodownloader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class WebVideoDialog extends DialogFragment {
    ImageView iv,play2,download2,close_btn;
    Button play1,download1;
    String url;
    String id;
    OnUrlSelectedListener listener;
    ArrayList<Video> videos;
    TextView size2;
    /**
     * Set just before a pick is reported; onCancel and onDismiss report a cancel only while it is
     * false.
     */
    boolean videoChosen = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        videos = (ArrayList<Video>) getArguments().getSerializable("videos");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.instagram_vid_info_dialog, null);
        iv= (ImageView) v.findViewById(R.id.video_image_view);
        play1= (Button) v.findViewById(R.id.dialog_play_1);
        play2= (ImageView) v.findViewById(R.id.dialog_play_native);
        download1= (Button) v.findViewById(R.id.dialog_download_1);
        download2= (ImageView) v.findViewById(R.id.dialog_download_native);
        close_btn= (ImageView) v.findViewById(R.id.dialog_close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // With two or more entries, the thumbnail comes from entry 1's image URL through Glide.
        // With one entry, a frame is pulled from the video itself off the main thread.
        if (videos.size()>1){
            Glide.with(getActivity()).load(Uri.parse(videos.get(1).getImage_url())).into(iv);
        }else {
            new getThumbAsyncTask().execute(videos.get(0).getUrl());

        }

        TextView title_tv = (TextView)v.findViewById(R.id.instagram_vid_title_tv);
        TextView desc_tv = (TextView)v.findViewById(R.id.instagram_vid_desc_tv);
        final LinearLayout download_btn = (LinearLayout)v.findViewById(R.id.downloadButtonPanel);
        Button cancel_btn = (Button)v.findViewById(R.id.cancel_btn);


        play1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), VideoPlayer.class);
                i.putExtra("uri", videos.get(0).getUrl());
                i.putExtra("type","view");
                startActivity(i);
            }
        });
        // Both download buttons report a pick only when a listener is set; without one, the click
        // does nothing and the dialog stays open. videoChosen is set before dismiss so that
        // onDismiss does not also report a cancel.
        download1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    videoChosen = true;
                    listener.onUrlSelected(videos.get(0).getUrl(),videos.get(0).getTitle());
                    dismiss();
                }

            }
        });



        // The description gets a scrolling movement method so long text can scroll inside its
        // fixed view.
        if (videos.size()>1){
            title_tv.setText(videos.get(1).getTitle());
            desc_tv.setText(videos.get(1).getDescription());
            desc_tv.setMovementMethod(new ScrollingMovementMethod());
        }

        // Starts a HEAD request for entry 0's size; a malformed URL only prints the stack trace,
        // and the dialog still builds.
        try {
            new getSizeTask().execute(new URL(videos.get(0).getUrl()));

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        download_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (listener != null) {
                    videoChosen = true;
                    // This panel reports entry 0 with a fixed title string instead of the entry's
                    // own title, unlike download1.
                    listener.onUrlSelected(videos.get(0).getUrl(), "فيديو");
                    dismiss();
                }
            }
        });
        if (videos.size()>1){
            LinearLayout nativedownloadButtonPanel = (LinearLayout)v.findViewById(R.id.nativedownloadButtonPanel);
            nativedownloadButtonPanel.setVisibility(View.VISIBLE);
            TextView native_ext_tv = (TextView)v.findViewById(R.id.native_ext_tv);
            size2 = (TextView)v.findViewById(R.id.native_size_tv);
            TextView native_quality_tv= (TextView)v.findViewById(R.id.native_quality_tv);
            play2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent i = new Intent(getActivity(),VideoPlayer.class);
                    i.putExtra("uri",videos.get(1).getUrl());
                    i.putExtra("type","view");
                    startActivity(i);
                }
            });

            native_ext_tv.setText("mp4");

            // Shown as height first, then width: an entry with height 720 and width 1280 reads
            // "720x1280".
            native_quality_tv.setText(videos.get(1).getHeight()+"x"+videos.get(1).getWidth());
            // Placeholder until getSizeTask2 finishes and replaces it with the size or the
            // fallback text.
            size2.setText("...");
            try {
                new getSizeTask2().execute(new URL(videos.get(1).getUrl()));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            download2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        videoChosen = true;
                        listener.onUrlSelected(videos.get(1).getUrl(), videos.get(1).getTitle());
                        dismiss();
                    }
                }
            });

        }

        builder.setView(v);
        return builder.create();


    }
    /**
     * Must be set before the user acts, because picks and cancels are not reported while it is
     * null.
     */
    public void setListener(OnUrlSelectedListener listener){
        this.listener = listener;
    }


    /**
     * Callbacks to the host: a chosen URL, with or without a title, or a cancel when the dialog
     * closes without a pick.
     */
    public interface OnUrlSelectedListener {
        void onUrlSelected(String url);
        void onUrlSelected(String url,String title);
        void onCancel();
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        // Skipped once a pick has been reported, so a close that follows a pick is not also
        // treated as a cancel.
        if (listener != null && !videoChosen){
            listener.onCancel();
        }
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Same guard as onCancel. Dismissal also follows a pick, and videoChosen keeps that case
        // from being reported as a cancel.
        if (listener != null && !videoChosen){
            listener.onCancel();
        }
        super.onDismiss(dialog);
    }


    /**
     * Gets the content length of a URL on a background thread; any IOException yields -1.
     */
    class getSizeTask extends AsyncTask<URL,Void,Integer>{

        @Override
        protected Integer doInBackground(URL... urls) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) urls[0].openConnection();
                // HEAD asks only for headers, so the length is read without downloading the body.
                // getInputStream forces the request to be sent.
                conn.setRequestMethod("HEAD");
                conn.getInputStream();
                return conn.getContentLength();
            } catch (IOException e) {
                return -1;
            } finally {
                conn.disconnect();
            }
        }

        @Override
        protected void onPostExecute(Integer size) {

        }
    }
    /**
     * Same HEAD length lookup, used for entry 1; its result fills size2.
     */
    class getSizeTask2 extends AsyncTask<URL,Void,Integer>{

        @Override
        protected Integer doInBackground(URL... urls) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) urls[0].openConnection();
                conn.setRequestMethod("HEAD");
                conn.getInputStream();
                return conn.getContentLength();
            } catch (IOException e) {
                return -1;
            } finally {
                conn.disconnect();
            }
        }

        @Override
        protected void onPostExecute(Integer size) {
            if (size2!=null){
                // Positive sizes are formatted by Utility.getStringByteSize. A 0 or -1, from an
                // unknown length or a failed request, shows the fallback text instead.
                size2.setText(size>0?Utility.getStringByteSize(size):"unkown size");
            }
        }
    }
    /**
     * Decodes one frame from a video URL with MediaMetadataRetriever on a background thread and
     * shows it in iv if one is found.
     */
    class getThumbAsyncTask extends AsyncTask<String ,Void,Bitmap>{
        Bitmap bitmap = null;
        @Override
        protected Bitmap doInBackground(String... strings) {
            MediaMetadataRetriever mMMR = null;
            try {
                mMMR = new MediaMetadataRetriever();
                // From API 14 the overload with a header map is used, and the empty map adds no
                // request headers.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    mMMR.setDataSource(strings[0], new HashMap<String, String>());
                else
                    mMMR.setDataSource(strings[0]);

                 // With no time argument, getFrameAtTime picks a representative frame; it returns
                 // null if none can be decoded.
                 bitmap = mMMR.getFrameAtTime();


                if(mMMR != null)
                    mMMR.release();

            } catch (Exception ex) {
                // If setting the data source or decoding fails, the retriever is released and
                // bitmap stays null, so onPostExecute leaves iv unchanged.
                ex.printStackTrace();
                if (mMMR != null) {
                    try { mMMR.release(); } catch (IOException e) { e.printStackTrace(); }
                }
            } catch (Throwable throwable) {
                if (mMMR != null) {
                    try { mMMR.release(); } catch (IOException e) { e.printStackTrace(); }
                }
                throwable.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null frame keeps whatever image iv already shows.
            if (bitmap !=null)
                iv.setImageBitmap(bitmap);
            super.onPostExecute(bitmap);
        }
    }

    /**
     * Synchronous variant: decodes a frame from the given path on the calling thread and wraps any
     * Exception in a Throwable that carries its message. The retriever is released in the finally
     * block whether decoding succeeds or fails.
     */
    public static Bitmap retriveVideoFrameFromVideo(String videoPath) throws Throwable
    {
        Bitmap bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try
        {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
            else
                mediaMetadataRetriever.setDataSource(videoPath);
            bitmap = mediaMetadataRetriever.getFrameAtTime();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)"
                    + e.getMessage());

        }
        finally
        {
            if (mediaMetadataRetriever != null)
            {
                mediaMetadataRetriever.release();
            }
        }
        return bitmap;
    }

}
