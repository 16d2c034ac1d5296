/*
 * Footer row for loading more items: it inflates a label and forwards clicks on the whole row to
 * the given listener, with no per-item data.
 */
package com.alritro.zbcool.view.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.IBean;

public class LoadMoreViewHolder extends BaseViewHolder {
    public TextView tv;
    public LoadMoreViewHolder(Context context, ViewGroup parent, View.OnClickListener onClickListener) {
        super(LayoutInflater.from(context)
                .inflate(R.layout.item_load_more, parent, false));
        tv = (TextView) itemView.findViewById(R.id.tv);
        itemView.setOnClickListener(onClickListener);
    }

    /**
     * Left empty because the footer has no bean to show; the label stays reachable through the
     * public tv field.
     */
    @Override
    public void bindData(IBean model) {

    }
}
