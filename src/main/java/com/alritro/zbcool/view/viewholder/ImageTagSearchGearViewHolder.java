/*
 * Binds a SearchResult to a row that shows its title. The row carries the result as its tag, so
 * the click listener given to the constructor can tell which result was tapped.
 */
package com.alritro.zbcool.view.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.IBean;
import com.alritro.zbcool.bean.SearchResult;

public class ImageTagSearchGearViewHolder extends BaseViewHolder {
    public ImageView imageIv;
    public TextView titleTv;

    public ImageTagSearchGearViewHolder(ViewGroup parent, View.OnClickListener onClickListener) {
        // Inflated against parent without attaching, so the root's layout attributes are resolved
        // while RecyclerView remains the one that adds the view.
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_image_tag_search_gear, parent, false));
        imageIv = (ImageView) itemView.findViewById(R.id.image_iv);
        titleTv = (TextView) itemView.findViewById(R.id.title_tv);

        itemView.setOnClickListener(onClickListener);
    }

    @Override
    public void bindData(IBean data) {
        SearchResult searchResult = (SearchResult) data;

        // Reset on each bind since the same holder is reused for different results.
        itemView.setTag(searchResult);

        titleTv.setText(searchResult.title);
    }
}
