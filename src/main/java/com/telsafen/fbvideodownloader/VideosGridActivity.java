/*
 * Lists the .mp4 files in the shared public Movies directory in a grid, with one square cell per
 * file and a thumbnail loaded by Glide. Tapping a cell stores its index in selected_pos and shows
 * the options dialog under tag "tt". SelectVideoOption then acts on allvideos[selected_pos]: it
 * plays the file in VideoPlayer, shares it through a chooser, or deletes it after confirmation.
 * After a delete, getVideos rescans the directory, and then the adapter's notifyDataSetChanged
 * copies the new allvideos array, so the two calls must run in that order. selected_pos is saved
 * when the activity is recreated and restored together with the dialog fragment found by its tag.
 */
package com.telsafen.fbvideodownloader;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FilenameFilter;

public class VideosGridActivity extends AppCompatActivity {
    ImageView myBackIMG;
    /**
     * Options dialog shown under tag "tt". On recreation it is replaced by the fragment the
     * framework restored, so dismiss() acts on the dialog that is on screen.
     */
    VideoOptionsDialog vd;
    File[] allvideos;
    GridView gv;
    /**
     * Index into allvideos of the tapped cell; -1 means no cell has been tapped yet. Every option
     * in SelectVideoOption reads it.
     */
    int selected_pos=-1;
    VideosAdapter videosAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videos_grid);
        vd= new VideoOptionsDialog();
        // After recreation the framework has already restored the shown dialog fragment, so the
        // fresh instance is swapped for it and the tapped index is reloaded. Otherwise dismiss()
        // in SelectVideoOption would target the new instance, which was never shown.
        if (savedInstanceState != null && getFragmentManager().findFragmentByTag("tt") != null) {
            vd = (VideoOptionsDialog) getFragmentManager().findFragmentByTag("tt");
            selected_pos = savedInstanceState.getInt("selected_pos", -1);
        }
        gv=(GridView)findViewById(R.id.gridView1);
        ((ImageView)findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // listFiles returns null if the directory can't be listed; the adapter's getCount treats
        // null as zero cells. endsWith is case-sensitive, so only names ending exactly in ".mp4"
        // pass.
        allvideos = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                if (s.endsWith(".mp4")){
                    return true;
                }else {
                    return false;
                }

            }
        });


        videosAdapter = new VideosAdapter(this,allvideos);
        gv.setAdapter(videosAdapter);

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selected_pos=i;
                // The tag "tt" is what onCreate looks up to find this fragment again after
                // recreation.
                vd.show(getFragmentManager(),"tt");

            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the index survives recreation, such as a rotation, while the options dialog is
        // still open.
        outState.putInt("selected_pos", selected_pos);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Branches on the id of the tapped option view, and every branch works on
     * allvideos[selected_pos].
     */
    public void SelectVideoOption(View view) {
        Log.i("option","SelectVideoOption");

        switch (view.getId()) {
            case R.id.video_view:
                vd.dismiss();
                try{
                    Intent myIntent = new Intent(VideosGridActivity.this, VideoPlayer.class);
                    // The file URI goes to VideoPlayer as a string extra with type "share_view".
                    // If the player can't be started, the ActivityNotFoundException is caught and
                    // a toast is shown instead.
                    Uri uri = Uri.fromFile(allvideos[selected_pos]);
                    myIntent.putExtra("uri",uri.toString());
                    myIntent.putExtra("type","share_view");

                    VideosGridActivity.this.startActivity(myIntent);
                }catch (ActivityNotFoundException e){
                    Toast.makeText(this,"Can't open the file",Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.video_share:

                vd.dismiss();
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);

                File myFile = allvideos[selected_pos];
                Uri uri = Uri.parse(Uri.fromFile(myFile).toString());
                sharingIntent.setType("video/mp4");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(sharingIntent, "Share with..."));
                break;
            case R.id.video_delete:

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                // set title
                alertDialogBuilder.setTitle("Alert");
                // set dialog message
                alertDialogBuilder
                        .setMessage("Are you sure want to delete this Video?")

                        .setCancelable(true)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Delete, then rescan: getVideos replaces allvideos with a new
                                // listing, and notifyDataSetChanged copies that array into the
                                // adapter before the grid redraws. The options dialog closes only
                                // on Yes; choosing No leaves it open.
                                File myFile = allvideos[selected_pos];
                                myFile.delete();
                                getVideos();
                                videosAdapter.notifyDataSetChanged();
                                vd.dismiss();

                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //just close dialog

                            }
                        });

                // show it
                alertDialogBuilder.show();
                break;


            default:
                break;
    }
    }



    /**
     * Rescans the Movies directory with the same .mp4 filter as onCreate and replaces allvideos.
     * The adapter keeps its old array until its notifyDataSetChanged runs.
     */
    private void getVideos() {
        allvideos = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                if (s.endsWith(".mp4")){
                    return true;
                }else {
                    return false;
                }

            }
        });
    }

    /**
     * Adapter over an array of video files. It keeps its own reference to the array and resyncs it
     * from the activity's allvideos on each notifyDataSetChanged.
     */
    class VideosAdapter extends BaseAdapter {
        private Context context;
        private File[] videos;
        public VideosAdapter(Context context,File[] videos){
            this.context =context;
            this.videos = videos;
        }
        @Override
        public void notifyDataSetChanged() {
            // Takes the activity's current allvideos before telling the grid to redraw, so a
            // rescan done by getVideos becomes visible.
            videos = allvideos;
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return videos!=null?videos.length:0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new cell is inflated on every call, and the recycled view argument is not reused.
            // Width and height are both set to the grid's column width, which makes the tiles
            // square; for example, a 240 px column gives 240x240 cells.
            View gridView = inflater.inflate(R.layout.video_elm, null);
            int colw =gv.getColumnWidth();
            gridView.setLayoutParams(new AbsListView.LayoutParams(colw, colw));
            ImageView img = (ImageView)gridView.findViewById(R.id.video_elm_thumb);
            TextView tx = (TextView)gridView.findViewById(R.id.video_elm_title);
            tx.setText(videos[i].getName());
            // Glide decodes the thumbnail from the local file path into the cell's image view.
            Glide.with(VideosGridActivity.this).load(videos[i].getAbsolutePath()).into(img);
            Log.i("v",videos[i].getName());
            return gridView;
        }
    }

}
