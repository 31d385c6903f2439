/*
 * Runs an in-app mobile Facebook browser that turns inline videos on its pages into download
 * choices. On each loaded resource it injects a script that rewrites inline video elements, so a
 * tap calls processVideo through the FBDownloader JavaScript bridge. processVideo puts the tapped
 * video in the shared videos list and queues a Graph API lookup by video id. Whether that lookup
 * succeeds or fails, a copy of the list opens in a WebVideoDialog. A url and quality picked there
 * go to Utility.downloadVideo, and the list is cleared on every new tap, on selection and on
 * cancel.
 */
package com.telsafen.fbvideodownloader;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrowseActivity extends AppCompatActivity {

    /**
     * Start page; onCreate replaces it with the intent "url" extra only when isFacebookUrl accepts
     * that extra, and the refresh button reloads this value, not the page currently shown.
     */
    String url = "https://m.facebook.com/";
    WebView webView;
    ProgressDialog pd;
    /**
     * Page-load bar driven by onProgressChanged in the chrome client below.
     */
    ProgressBar Pbar;
    /**
     * Taken from the fragment manager when a dialog tagged "tag" already exists, so a recreated
     * activity keeps using the dialog that is on screen.
     */
    WebVideoDialog videoDialog;
    /**
     * Holds the tapped video from page data, plus a second entry with title, poster and native
     * size when the Graph lookup returns a source; the dialog gets a copy.
     */
    ArrayList<Video> videos;
    /**
     * Loaded once in onCreate and shown by displayInterstitial only after a successful lookup
     * opens the dialog.
     */
    InterstitialAd interstitial;
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse);
        videos = new ArrayList<>();
        // The banner request names two test devices, which receive test ads instead of live ones.
        AdView mAdView = (AdView) findViewById(R.id.adViewMin2);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("D344ECC354A3A7DA35AC20D7A54797B9")
                .addTestDevice("00314E98CBD035D29559367B61899256").build();
        mAdView.loadAd(adRequest);
        // Loading starts here, so isLoaded can already be true when the first video is tapped.
        interstitial = new InterstitialAd(BrowseActivity.this);
        interstitial.setAdUnitId(getString(R.string.ad_unit_id_intrestrial));
        AdRequest adRequest1 = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest1);
        Pbar = (ProgressBar) findViewById(R.id.progress);
        ImageView back_btn = (ImageView) findViewById(R.id.browse_back);
        ImageView refresh_btn = (ImageView) findViewById(R.id.browse_refresh);
        ImageView home_btn = (ImageView) findViewById(R.id.browse_home);
        title = (TextView) findViewById(R.id.app_title_tv1);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button first steps back through web history, and the activity closes only
                // when there is no page left to go back to.
                if (!Back()) {
                    finish();
                }
            }
        });
        refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl(url);
            }
        });
        home_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl("https://m.facebook.com/");
            }
        });
        pd = new ProgressDialog(this);
        pd.setMessage("Processing...");
        // The extra is kept only if it is an http or https facebook.com address; otherwise the
        // default start page stays.
        if (getIntent().hasExtra("url") && isFacebookUrl(getIntent().getStringExtra("url")))
            url = getIntent().getStringExtra("url");
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes this activity's @JavascriptInterface methods, here processVideo, to page scripts
        // under the name FBDownloader.
        webView.addJavascriptInterface(this, "FBDownloader");
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUserAgentString("");
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                Log.i("onLoadResource", url);
                // Rewrites inline video elements so a tap hands the video data to processVideo()
                webView.loadUrl("javascript:( function prepareVideo() { " +
                        "var el = document.querySelectorAll('div[data-sigil]'); " +
                        "var iel = document.querySelectorAll('i[data-sigil]'); " +
                        "var vel =new Array(); " +
                        "for(var x=0 ; x<el.length ; x++){ " +
                        "var sigil = el[x].dataset.sigil; " +
                        "if(sigil.indexOf('inlineVideo') > -1 ){"
                        + " vel.push(el[x]);" +
                        " }" +
                        " } " +
                        "var veli =new Array(); " +
                        "for(var x=0 ; x<iel.length ; x++){ " +
                        "var sigil = iel[x].dataset.sigil; " +
                        "if(sigil.indexOf('playInlineVideo') > -1 ){" +
                        " veli.push(iel[x]);" +
                        " }" +
                        " } " +
                        "for(var i=0;i<vel.length; i++){ " +
                        "var sigil = vel[i].dataset.sigil; " +
                        "delete vel[i].dataset.sigil; " +
                        "var jsonData = JSON.parse(vel[i].dataset.store); " +
                        "vel[i].setAttribute('onClick', 'FBDownloader.processVideo(\\\"'+jsonData['src']+'\\\",\\\"'+jsonData['videoID']+'\\\" ,\\\"'+veli[i].style.backgroundImage.slice(4, -1).replace(/\"/g, \"\" )+'\\\" ,\\\"'+jsonData['width']+'\\\",\\\"'" +
                        "+jsonData['height']+'\\\" );');" +
                        " } " +
                        "} )()");
                webView.loadUrl("javascript:( window.onload=prepareVideo;)()");
                // The title bar shows the current page address and is refreshed on each loaded
                // resource.
                title.setText(webView.getUrl());
                Log.i("loadresource", "load");

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("onPageFinished", url);

            }


        });
        // Cookies are accepted and synced so the web session is stored between loads.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieSyncManager.getInstance().startSync();
        webView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("click", "web view");
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public Bitmap getDefaultVideoPoster() {
                // Replaces the WebView's video poster with a platform spinner drawable.
                return BitmapFactory.decodeResource(BrowseActivity.this.getResources(),
                        android.R.drawable.spinner_background);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // The bar reappears only while it is hidden and progress is below 75, and it hides
                // above 75; exactly 75 leaves its visibility unchanged.
                if (newProgress < 75 && Pbar.getVisibility() == View.GONE) {
                    Pbar.setVisibility(View.VISIBLE);
                }
                Pbar.setProgress(newProgress);
                if (newProgress > 75) {
                    Pbar.setVisibility(View.GONE);
                }


            }


        });
        // A share request (app_req true) opens share_url instead, again only when it passes
        // isFacebookUrl; otherwise the start url loads.
        if (getIntent().getBooleanExtra("app_req", false)
                && isFacebookUrl(getIntent().getStringExtra("share_url"))) {
            webView.loadUrl(getIntent().getStringExtra("share_url"));
        } else {
            webView.loadUrl(url);
        }
        videoDialog = new WebVideoDialog();
        if (getFragmentManager().findFragmentByTag("tag") != null) {
            videoDialog = (WebVideoDialog) getFragmentManager().findFragmentByTag("tag");
        }
        videoDialog.setListener(new WebVideoDialog.OnUrlSelectedListener() {
            @Override
            public void onUrlSelected(String url) {

            }

            @Override
            public void onUrlSelected(String url, String quality) {
                // Clearing before the download is queued means the next tap starts from an empty
                // list.
                videos.clear();
                Utility.downloadVideo(BrowseActivity.this, url, quality);
            }

            @Override
            public void onCancel() {
                videos.clear();
            }


        });

    }


    private static boolean isFacebookUrl(String value) {
        if (value == null) {
            return false;
        }
        Uri uri = Uri.parse(value);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) {
            return false;
        }
        if (!scheme.equalsIgnoreCase("https") && !scheme.equalsIgnoreCase("http")) {
            return false;
        }
        host = host.toLowerCase(java.util.Locale.ROOT);
        return host.equals("facebook.com") || host.endsWith(".facebook.com");
    }

    /**
     * Returns true after stepping back one entry in web history, or false without navigating when
     * there is none; the back button and onBackPressed both use the result to decide whether to
     * leave.
     */
    public boolean Back() {
        if (!webView.canGoBack()) {
            return false;
        }
        webView.goBack();
        return true;
    }

    /**
     * Page scripts call this on the WebView's JavaScript thread, not the UI thread, so the
     * progress dialog is shown through runOnUiThread. The list is reset to one entry with the
     * tapped url and size, all passed as strings, and a Graph lookup by id is queued on a new
     * Volley queue; that request's callbacks open the dialog. The poster url is only logged.
     */
    @JavascriptInterface
    public void processVideo(String url, String id, String image_url, String width, String
            height) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!pd.isShowing())
                    pd.show();
            }
        });
        videos.clear();
        Log.i("WEBVIEWJS", "RUN");
        Log.i("WEBVIEWJS", url);
        Log.i("WEBVIEWJS", id);
        Log.i("WEBVIEWJS", image_url + "");
        Log.i("WEBVIEWJS", width + "");
        Log.i("WEBVIEWJS", height + "");
        final Video vi = new Video();
        vi.setUrl(url);
        vi.setHeight(height);
        vi.setWidth(width);
        videos.add(vi);
        RequestQueue requestQueue = Volley.newRequestQueue(getApplication());
        requestQueue.add(requestFromFBAPI(id));
    }

    /**
     * Reads a representative frame (getFrameAtTime with no time) from a video path, and passes an
     * empty header map on API 14 and later. Any failure is printed and rethrown as a Throwable
     * that carries the message, and the finally block releases a retriever once one has been
     * created.
     */
    public static Bitmap retriveVideoFrameFromVideo(String videoPath) throws Throwable {
        try {
            MediaMetadataRetriever mediaMetadataRetriever = null;
            Bitmap bitmap = null;
            try {
                mediaMetadataRetriever = new MediaMetadataRetriever();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
                else
                    mediaMetadataRetriever.setDataSource(videoPath);
                bitmap = mediaMetadataRetriever.getFrameAtTime();
            } catch (Exception e) {
                e.printStackTrace();
                throw new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)"
                        + e.getMessage());

            } finally {
                if (mediaMetadataRetriever != null) {
                    mediaMetadataRetriever.release();
                }
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)" +
                    e.getMessage());
        }
    }

    /**
     * Background version of the same frame grab, but it swallows errors: the result is null when
     * the source can't be read or no frame is available, so a caller must handle a null bitmap.
     */
    class getThumbAsyncTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            MediaMetadataRetriever mmr = null;
            try {
                mmr = new MediaMetadataRetriever();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    mmr.setDataSource(params[0], new HashMap<String, String>());
                else
                    mmr.setDataSource(params[0]);
                bitmap = mmr.getFrameAtTime();
            } catch (Exception m_e) {
                m_e.printStackTrace();
            } finally {
                // release can throw IOException; catching it here keeps that failure from
                // replacing the returned bitmap.
                if (mmr != null) try { mmr.release(); } catch (IOException e) { e.printStackTrace(); }
            }
            return bitmap;
        }
    }

    @Override
    public void onBackPressed() {
        if (!Back())
            super.onBackPressed();
    }

    /**
     * Builds, but does not send, a GET for graph.facebook.com/<id>. Both callbacks dismiss the
     * progress dialog and open the video dialog with a copy of the list when the dialog isn't
     * already added, so a failed lookup still offers the url from the tapped page.
     */
    public StringRequest requestFromFBAPI(String id) {

        return new StringRequest(Request.Method.GET,
                "https://graph.facebook.com/" + id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                        }
                    });
                    Log.i("graph", response);
                    JSONObject job = new JSONObject(response);
                    Video video = new Video();
                    // Only a response with "source" adds the second entry. Its size comes from the
                    // last format whose filter is "native" (any case): formats
                    // [{filter:"130x130"},{filter:"native",width:"640",height:"360"}] give 640 by
                    // 360. A source with no "format" array throws here, the catch below takes it,
                    // and no dialog opens.
                    if (job.has("source")) {
                        JSONArray formats = job.getJSONArray("format");
                        for (int i = 0; i < formats.length(); i++) {
                            if (formats.getJSONObject(i).has("filter"))
                                if (formats.getJSONObject(i).getString("filter")
                                        .equalsIgnoreCase("native")) {
                                    video.setHeight(formats.getJSONObject(i).getString("height"));
                                    video.setWidth(formats.getJSONObject(i).getString("width"));
                                }
                        }
                        String src = job.optString("source");
                        String name = job.optString("name");
                        String pic = job.optString("picture");
                        video.setDescription(job.optString("description"));
                        video.setUrl(src);
                        video.setImage_url(pic);
                        video.setTitle(name);
                        videos.add(video);
                    }
                    Bundle bundle = new Bundle();
                    // The copy keeps later clears of the shared list from changing the dialog's
                    // arguments.
                    bundle.putSerializable("videos", new ArrayList<>(BrowseActivity.this.videos));
                    // The isAdded check keeps overlapping taps from showing the same fragment
                    // twice, and the interstitial appears only when a dialog is newly opened.
                    if (!videoDialog.isAdded()) {
                        videoDialog.setArguments(bundle);
                        videoDialog.show(getFragmentManager(), "tag");
                        displayInterstitial();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the dialog is dismissed and the video dialog is opened only while the
                // activity is not finishing; the tapped entry is offered alone, with no
                // interstitial.
                if (pd.isShowing() && !isFinishing())
                    pd.dismiss();
                Bundle bundle = new Bundle();
                bundle.putSerializable("videos", new ArrayList<>(BrowseActivity.this.videos));
                if (videoDialog != null) {
                    if (!videoDialog.isAdded() && !isFinishing()) {
                        videoDialog.setArguments(bundle);
                        videoDialog.show(getFragmentManager(), "tag");

                    }
                }
            }

        });
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows the ad only once it has finished loading; otherwise the call does nothing.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }
}
