/*
 * Binds a gear category into a list cell: it loads the category icon into the image view and sets
 * the category name as the title. The whole cell is tagged with the category, so the shared click
 * listener can tell which category was tapped.
 */
package com.alritro.zbcool.view.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtalio.lib.birdman.Birdman;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.GearCategory;
import com.alritro.zbcool.bean.IBean;
import com.alritro.zbcool.vendor.BaseBirdmanRequest;

public class GearCategoryViewHolder extends BaseViewHolder {

    public ImageView imageIv;
    public TextView titleTv;


    public GearCategoryViewHolder(Context context, View.OnClickListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.item_gear_category, null));
        imageIv = (ImageView) itemView.findViewById(R.id.image_iv);
        titleTv = (TextView) itemView.findViewById(R.id.title_tv);
        itemView.setOnClickListener(listener);
    }

    @Override
    public void bindData(IBean data) {
        // bindData expects a GearCategory; any other IBean fails this cast.
        GearCategory category = (GearCategory) data;
        itemView.setTag(category);
        Birdman.load(new BaseBirdmanRequest(category.category_icon, imageIv), null);
        titleTv.setText(category.category_name);
    }
}
