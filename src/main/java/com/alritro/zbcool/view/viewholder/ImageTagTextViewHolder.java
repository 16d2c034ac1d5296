/*
 * Shows a plain string in a row and stores that same string as the row tag, so the shared click
 * listener receives the text itself rather than a bean.
 */
package com.alritro.zbcool.view.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alritro.zbcool.R;

public class ImageTagTextViewHolder extends RecyclerView.ViewHolder {
    public TextView titleTv;

    public ImageTagTextViewHolder(ViewGroup parent, View.OnClickListener onClickListener) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_image_tag_text, parent, false));
        titleTv = (TextView) itemView.findViewById(R.id.title_tv);

        itemView.setOnClickListener(onClickListener);
    }

    /**
     * This holder extends RecyclerView.ViewHolder directly, so its binder takes a String instead
     * of the IBean the other holders receive.
     */
    public void bindData(String text) {
        itemView.setTag(text);

        titleTv.setText(text);
    }
}
