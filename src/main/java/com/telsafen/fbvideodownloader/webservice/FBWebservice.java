/*
 * Sends an encrypted payload and its key to a remote endpoint and turns the JSON reply into a
 * VideoDetailPojo. The constructor builds a Volley request queue once. getVideoUrl then queues a
 * form-encoded POST whose body is built in getParams, and Volley later calls one of the two
 * listeners. The success listener walks the reply's result array, copying optional string fields
 * plus nested thumbnail and URL lists. It always reports through onSuccess, so callers must read
 * the status to tell a parsed reply from a parse failure, while transport errors show a toast and
 * go to onFailer.
 */
package com.telsafen.fbvideodownloader.webservice;

import android.content.Context;
import android.util.Base64;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.telsafen.fbvideodownloader.Constants;
import com.telsafen.fbvideodownloader.FBPreferences;
import com.telsafen.fbvideodownloader.FBWebServiceCallBack;
import com.telsafen.fbvideodownloader.R;
import com.telsafen.fbvideodownloader.VideoDetailPojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.SecretKey;

import org.json.JSONArray;
import org.json.JSONObject;

public class FBWebservice implements Constants {

    //region Field Deceleration
    public static String TAG = FBWebservice.class.getSimpleName();

    private RequestQueue myRequestQueue;
    private Context myContext;
    private FBPreferences mySessionPrefs;

    public static String MAIN_URL;

    private int MY_SOCKET_TIMEOUT_MS = 10000;
    //endregion

    //region Constructor
    public FBWebservice(Context aContext) {
        myContext = aContext;
        mySessionPrefs = new FBPreferences(myContext);
        // Each FBWebservice owns its own queue, and requests added by getVideoUrl run on it, so
        // every new instance starts another queue.
        myRequestQueue = Volley.newRequestQueue(myContext);
    }
    //endregion

    //region Required

    public void getVideoUrl(final Context myContext, final SecretKey secreat, final byte[] encripted, final FBWebServiceCallBack myCallback) {
        // The endpoint comes from the base_url string resource of the Context passed in, which
        // shadows the field of the same name; that parameter is also the one used for the toast on
        // error.
        StringRequest localRequest = new StringRequest(Request.Method.POST, myContext.getString(R.string.base_url), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                VideoDetailPojo aVideoDetailPojo = new VideoDetailPojo();
                try {
                    // Status is read before any has check, so a reply without a status key throws
                    // here and ends in the catch with status failed.
                    JSONObject aBaseJson = new JSONObject(response);
                    aVideoDetailPojo.setStatus(aBaseJson.getString("status"));
                    // Only the exact string success leads to parsing results; any other status
                    // takes the else branch, which needs a msg key or it too falls into the catch.
                    if (aBaseJson.has("status") && aBaseJson.getString("status").equals("success")) {
                        if (aBaseJson.has("result")) {
                            JSONArray aResultJsonArray = aBaseJson.getJSONArray("result");
                            // An empty result array skips setResult, leaving the pojo's result as
                            // it was rather than an empty list.
                            if (aResultJsonArray != null && aResultJsonArray.length() > 0) {
                                ArrayList<VideoDetailPojo.Result> aResultArray = new ArrayList<>();
                                for (int i = 0; i < aResultJsonArray.length(); i++) {
                                    JSONObject aSubResultObject = aResultJsonArray.getJSONObject(i);
                                    if (aSubResultObject != null) {
                                        VideoDetailPojo.Result aResult = new VideoDetailPojo.Result();
                                        // Each top-level field is optional, and a missing key just
                                        // leaves that setter uncalled.
                                        if (aSubResultObject.has("display_id"))
                                            aResult.setDisplay_id(aSubResultObject.getString("display_id"));
                                        if (aSubResultObject.has("title"))
                                            aResult.setTitle(aSubResultObject.getString("title"));
                                        if (aSubResultObject.has("fulltitle"))
                                            aResult.setFulltitle(aSubResultObject.getString("fulltitle"));
                                        if (aSubResultObject.has("duration"))
                                            aResult.setDuration(aSubResultObject.getString("duration"));
                                        if (aSubResultObject.has("extractor"))
                                            aResult.setExtractor(aSubResultObject.getString("extractor"));
                                        if (aSubResultObject.has("format"))
                                            aResult.setFormat(aSubResultObject.getString("format"));
                                        if (aSubResultObject.has("thumbnail"))
                                            aResult.setThumbnail(aSubResultObject.getString("thumbnail"));
                                        if (aSubResultObject.has("ext"))
                                            aResult.setExt(aSubResultObject.getString("ext"));
                                        if (aSubResultObject.has("webpage_url"))
                                            aResult.setWebpage_url(aSubResultObject.getString("webpage_url"));
                                        if (aSubResultObject.has("thumbnails")) {
                                            JSONArray aThumnailArray = aSubResultObject.getJSONArray("thumbnails");
                                            ArrayList<VideoDetailPojo.Thumbnails> aThumpnailArray = new ArrayList<>();
                                            if (aThumnailArray != null && aThumnailArray.length() > 0) {
                                                for (int j = 0; j < aThumnailArray.length(); j++) {
                                                    JSONObject aJsonObkect = aThumnailArray.getJSONObject(j);
                                                    VideoDetailPojo.Thumbnails aThumpnail = new VideoDetailPojo.Thumbnails();
                                                    // Every thumbnail element must carry both url and
                                                    // id. One missing key throws, and since setResult is
                                                    // only reached after the outer loop, the whole reply
                                                    // ends with status failed and no results.
                                                    aThumpnail.setUrl(aJsonObkect.getString("url"));
                                                    aThumpnail.setId(aJsonObkect.getString("id"));
                                                    aThumpnailArray.add(aThumpnail);
                                                }
                                            }
                                            aResult.setThumbnails(aThumpnailArray);
                                        }

                                        if (aSubResultObject.has("urls")) {
                                            JSONArray aUrlsJsonArray = aSubResultObject.getJSONArray("urls");
                                            ArrayList<VideoDetailPojo.Urls> aUrlsArray = new ArrayList<>();
                                            if (aUrlsJsonArray != null && aUrlsJsonArray.length() > 0) {
                                                for (int j = 0; j < aUrlsJsonArray.length(); j++) {
                                                    JSONObject aJsonObkect = aUrlsJsonArray.getJSONObject(j);
                                                    VideoDetailPojo.Urls aUrl = new VideoDetailPojo.Urls();
                                                    // Each URL entry likewise needs url, ext and
                                                    // resolution, all read as strings, with the same
                                                    // all-or-nothing effect on a missing key.
                                                    aUrl.setUrl(aJsonObkect.getString("url"));
                                                    aUrl.setExt(aJsonObkect.getString("ext"));
                                                    aUrl.setResolution(aJsonObkect.getString("resolution"));
                                                    aUrlsArray.add(aUrl);
                                                }
                                            }
                                            aResult.setUrls(aUrlsArray);
                                        }
                                        aResultArray.add(aResult);
                                    }
                                }
                                aVideoDetailPojo.setResult(aResultArray);
                            }
                        }


                    } else
                        aVideoDetailPojo.setMessage(aBaseJson.getString("msg"));

                } catch (Exception e) {
                    // Any JSON error lands here and overwrites the status already stored; the
                    // message and the partially built results are left out of the pojo.
                    aVideoDetailPojo.setStatus("failed");
                    e.printStackTrace();
                }
                // Reached on parse success and failure alike; Volley delivers this on the main
                // thread by default.
                myCallback.onSuccess(aVideoDetailPojo);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On the error path the error text is shown to the user and passed to the
                // callback, and no pojo is built.
                Toast.makeText(myContext, error.toString(), Toast.LENGTH_LONG).show();
                myCallback.onFailer(error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> hashMap = new HashMap<>();
                // Volley calls getParams when it builds the body and form-encodes the map.
                // Base64.DEFAULT wraps lines at 76 characters and ends with a newline, so the
                // server receives those line breaks inside both values.
                hashMap.put("text", Base64.encodeToString(encripted, Base64.DEFAULT));
                // getEncoded gives the key's bytes in its primary encoding, and they are sent in
                // the same body as the ciphertext.
                hashMap.put("key", Base64.encodeToString(secreat.getEncoded(), Base64.DEFAULT));
                hashMap.put("debug", "1");
                return hashMap;
            }
        };
        // The policy starts with a 30000 ms timeout and allows 2 retries. With the default
        // multiplier of 1 each retry doubles the timeout, so the three attempts wait at most
        // 30000, 60000 and 120000 ms.
        localRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding to the queue starts the request asynchronously, and the method returns before
        // either listener runs.
        myRequestQueue.add(localRequest);

    }
    //endregion
}
