/*
 * Binds one hands-on review bean to a list row. The constructor inflates the row and gives the
 * whole row the click listener, and bindData fills the cover, title and comment count.
 */
package com.alritro.zbcool.view.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtalio.lib.birdman.Birdman;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.HandsOnReview;
import com.alritro.zbcool.bean.IBean;
import com.alritro.zbcool.vendor.BaseBirdmanRequest;

public class HandsOnReviewViewHolder extends BaseViewHolder {
    public ImageView imageIv;
    public TextView nameTv;
    public TextView commentCountTv;

    public HandsOnReviewViewHolder(Context context, View.OnClickListener l) {
        // Inflated with no parent, so the holder does not attach the view itself; RecyclerView
        // adds it when the row is shown.
        super(LayoutInflater.from(context).inflate(R.layout.item_hands_on_review, null));
        imageIv = (ImageView) itemView.findViewById(R.id.image_iv);
        nameTv = (TextView) itemView.findViewById(R.id.name_tv);
        commentCountTv = (TextView) itemView.findViewById(R.id.comment_count_tv);

        itemView.setOnClickListener(l);
    }

    @Override
    public void bindData(IBean data) {
        HandsOnReview review = (HandsOnReview) data;

        // Set again on every bind because holders are reused, so the one listener shared by all
        // rows can read the current review back with getTag().
        itemView.setTag(review);

        Birdman.load(new BaseBirdmanRequest(review.cover, imageIv), null);

        nameTv.setText(review.title);

        // The count is joined to a space and the label, e.g. 12 gives "12 评论".
        commentCountTv.setText(review.comments + " 评论");
    }
}
