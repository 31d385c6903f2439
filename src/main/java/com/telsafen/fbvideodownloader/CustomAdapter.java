/*
 * Lists the available formats of a video as radio rows for one quality choice. The tapped row's
 * index is stored in myselectedQuality, every row is redrawn from it, and getSelectedItem returns
 * the entry at that index.
 */
package com.telsafen.fbvideodownloader;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomAdapter extends ArrayAdapter<VideoDetailPojo.Urls> {
    /**
     * Index of the chosen row; it starts at 0, so the first format is picked unless another row is
     * tapped.
     */
    private int myselectedQuality = 0;
    private ArrayList<VideoDetailPojo.Urls> dataSet;
    Context mContext;

    public CustomAdapter(ArrayList<VideoDetailPojo.Urls> data, Context context) {
        super(context, R.layout.inflate_list_item, data);
        this.dataSet = data;
        this.mContext = context;
        // Marks the first entry checked on the model itself, while the rows take their check state
        // from myselectedQuality.
        if (data.size() > 0)
            data.get(0).setChecked(true);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        VideoDetailPojo.Urls dataModel = getItem(position);
        ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // A fresh row is inflated on every call, so convertView is never reused and the stored
        // holder tag is never read back.
        viewHolder = new ViewHolder();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        result = inflater.inflate(R.layout.inflate_list_item, parent, false);
        viewHolder.txtformat = (AppCompatRadioButton) result.findViewById(R.id.format);
        viewHolder.txtDownload = (TextView) result.findViewById(R.id.download);
        result.setTag(viewHolder);
        // The radio button ignores taps, so the row's own listener is what changes the selection.
        viewHolder.txtformat.setClickable(false);
        // Labels depend on position, not on the entry: rows 0 to 3 read Low, Medium, High and HD,
        // and a fifth or later row keeps the layout's default text.
        switch (position) {
            case 0:
                viewHolder.txtformat.setText("Low Quality");
                break;

            case 1:
                viewHolder.txtformat.setText("Medium Quality");
                break;
            case 2:
                viewHolder.txtformat.setText("High Quality");
                break;

            case 3:
                viewHolder.txtformat.setText("HD");
                break;
        }
        viewHolder.txtDownload.setText(dataModel.getExt());
        if (myselectedQuality == position)
            viewHolder.txtformat.setChecked(true);
        else
            viewHolder.txtformat.setChecked(false);
        result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Redrawing every row leaves only the newly chosen index checked.
                myselectedQuality = position;
                notifyDataSetChanged();
            }
        });
        return result;
    }

    /**
     * Returns null for an empty list; otherwise the entry at the selected index.
     */
    public VideoDetailPojo.Urls getSelectedItem() {
        if (dataSet.size() > 0) {
            return dataSet.get(myselectedQuality);
        } else
            return null;
    }

    // View lookup cache
    private static class ViewHolder {
        AppCompatRadioButton txtformat;
        TextView txtDownload;

    }
}
