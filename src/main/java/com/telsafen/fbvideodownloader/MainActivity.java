package com.telsafen.fbvideodownloader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.telsafen.fbvideodownloader.webservice.FBWebservice;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class MainActivity extends AppCompatActivity {
    EditText myLinkEDT;
    ListView myLinksLV;
    View myDownloadBTN;
    CustomAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        myLinkEDT = (EditText) findViewById(R.id.link_edt);
        myLinksLV = (ListView) findViewById(R.id.links_list);
        myDownloadBTN = findViewById(R.id.download_btn);
        findViewById(R.id.browse_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, BrowseActivity.class);
                i.putExtra("url", myLinkEDT.getText().toString());
                startActivity(i);
            }
        });
        findViewById(R.id.videos_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, VideosGridActivity.class));
            }
        });
        findViewById(R.id.get_links_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDownloadLinks(myLinkEDT.getText().toString().trim());
            }
        });
        myDownloadBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoDetailPojo.Urls aUrl = myAdapter.getSelectedItem();
                Utility.downloadVideo(MainActivity.this, aUrl.getUrl(), aUrl.getExt());
            }
        });
        if (Intent.ACTION_SEND.equals(getIntent().getAction()) && "text/plain".equals(getIntent().getType())) {
            Intent i = new Intent(this, BrowseActivity.class);
            i.putExtra("app_req", true);
            i.putExtra("share_url", getIntent().getStringExtra(Intent.EXTRA_TEXT));
            startActivity(i);
        }
    }

    private void getDownloadLinks(String aLink) {
        if (aLink.isEmpty()) {
            Toast.makeText(this, "Please paste a video link", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Utility.isConnectingToInternet(this)) {
            Toast.makeText(this, Constants.COMMON_RESPONSE_NOT_RECEIVE_MSG, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            SecretKey aKey = KeyGenerator.getInstance("AES").generateKey();
            Cipher aCipher = Cipher.getInstance("AES");
            aCipher.init(Cipher.ENCRYPT_MODE, aKey);
            new FBWebservice(this).getVideoUrl(this, aKey, aCipher.doFinal(aLink.getBytes("UTF-8")), new FBWebServiceCallBack() {
                @Override
                public void onSuccess(Object object) {
                    VideoDetailPojo aVideoDetailPojo = (VideoDetailPojo) object;
                    if ("success".equals(aVideoDetailPojo.getStatus())) {
                        myAdapter = new CustomAdapter(aVideoDetailPojo.getResult().get(0).getUrls(), MainActivity.this);
                        myLinksLV.setAdapter(myAdapter);
                        myDownloadBTN.setVisibility(View.VISIBLE);
                    } else
                        Toast.makeText(MainActivity.this, aVideoDetailPojo.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailer(Object object) {
                    Toast.makeText(MainActivity.this, Constants.COMMON_RESPONSE_NOT_RECEIVE_MSG, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
