/*
 * Builds a dialog fragment whose body is the video_options layout, inflated against the host
 * activity and set on an AlertDialog. An onUpdateListener can be stored on it through
 * setOnUpdateListener.
 */
package com.telsafen.fbvideodownloader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

public class VideoOptionsDialog extends DialogFragment {
    /**
     * Listener stored by setOnUpdateListener; it stays null until a caller sets one.
     */
    onUpdateListener listener ;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because AlertDialog.Builder attaches the view itself, so no
        // parent layout params are applied.
        View v = inflater.inflate(R.layout.video_options, null);
        builder.setView(v);

        return builder.create();
    }
    public void setOnUpdateListener(onUpdateListener listener){
        this.listener = listener;
    }
    public interface onUpdateListener{
        void onupdate();
        void onThekerAdded(String name);
    }

}
