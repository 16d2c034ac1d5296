/*
 * Binds a hands-on gear item into a card showing its cover image, its name, a rotated status tag,
 * its stock and its applicant count. The card is tagged with the item for the click listener.
 * bindData turns the item's status string into a tag label and a background color, which it reads
 * from the resources of the stored context.
 */
package com.alritro.zbcool.view.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtalio.lib.birdman.Birdman;
import com.obtalio.lib.widget.RotateTagTextView;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.HandsOnGear;
import com.alritro.zbcool.bean.IBean;
import com.alritro.zbcool.vendor.BaseBirdmanRequest;

public class HandsOnGearViewHolder extends BaseViewHolder {

    public ImageView imageIv;
    public TextView nameTv;
    public RotateTagTextView statusRttv;
    public TextView stockTv;
    public TextView headCountTv;

    /**
     * Kept so bindData can resolve status colors from resources.
     */
    private Context mContext;

    public HandsOnGearViewHolder(Context context, View.OnClickListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.item_hands_on_gear, null));
        mContext = context;
        imageIv = (ImageView) itemView.findViewById(R.id.image_iv);
        nameTv = (TextView) itemView.findViewById(R.id.name_tv);
        statusRttv = (RotateTagTextView) itemView.findViewById(R.id.status_rttv);
        stockTv = (TextView) itemView.findViewById(R.id.stock_tv);
        headCountTv = (TextView) itemView.findViewById(R.id.headcount_tv);
        itemView.setOnClickListener(listener);
    }

    @Override
    public void bindData(IBean data) {
        HandsOnGear handsOnGear = (HandsOnGear) data;
        itemView.setTag(handsOnGear);
        Birdman.load(new BaseBirdmanRequest(handsOnGear.cover, imageIv), null);
        nameTv.setText(handsOnGear.name);

        // Statuses are compared with TextUtils.equals, so a null status matches none of them and
        // falls to the last branch. apply_not_begin and submit_ended both use the state_end color.
        // apply_ended, apply_result and submit_began share one label and the state_progress color.
        if (TextUtils.equals(handsOnGear.status, "apply_not_begin")) {
            // 申请未开始
            statusRttv.setTagText("未开始");
            statusRttv.setTagBackgroundColor(mContext.getResources().getColor(R.color.state_end));
        } else if (TextUtils.equals(handsOnGear.status, "apply_began")) {
            // 申请中
            statusRttv.setTagText("申请中");
            statusRttv.setTagBackgroundColor(mContext.getResources().getColor(R.color.state_start));
        } else if (TextUtils.equals(handsOnGear.status, "apply_ended")) {
            statusRttv.setTagText("体验中");
            statusRttv.setTagBackgroundColor(mContext.getResources().getColor(R.color.state_progress));
        } else if (TextUtils.equals(handsOnGear.status, "apply_result")) {
            statusRttv.setTagText("体验中");
            statusRttv.setTagBackgroundColor(mContext.getResources().getColor(R.color.state_progress));
        } else if (TextUtils.equals(handsOnGear.status, "submit_began")) {
            statusRttv.setTagText("体验中");
            statusRttv.setTagBackgroundColor(mContext.getResources().getColor(R.color.state_progress));
        } else if (TextUtils.equals(handsOnGear.status, "submit_ended")) {
            statusRttv.setTagText("已结束");
            statusRttv.setTagBackgroundColor(mContext.getResources().getColor(R.color.state_end));
        } else {
            // Any unmatched status, including null, gets an empty label on the state_progress
            // color.
            statusRttv.setTagText("");
            statusRttv.setTagBackgroundColor(mContext.getResources().getColor(R.color.state_progress));
        }

        // Each count is appended to its fixed label by string concatenation.
        stockTv.setText("数量:" + handsOnGear.stock);
        headCountTv.setText("申请人数:" + handsOnGear.applied_users);
    }
}
