package com.alritro.zbcool.view.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obtalio.lib.birdman.Birdman;
import com.alritro.zbcool.bean.SlideShowData;
import com.alritro.zbcool.vendor.BaseBirdmanRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * One ImageView per slide, over the real list (page i is slide i). Each page carries its
 * SlideShowData as tag and the shared listener as click listener.
 */
public class SlideShowPagerAdapter extends PagerAdapter {
    private final Context mContext;
    private List<SlideShowData> mDataList = new ArrayList<>();
    private View.OnClickListener mOnClickListener;

    public SlideShowPagerAdapter(Context context, View.OnClickListener onClickListener) {
        this.mContext = context;
        this.mOnClickListener = onClickListener;
    }

    public void updateData(List<SlideShowData> data) {
        this.mDataList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    // Pages are rebuilt on every update, so new slides replace the old images.
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SlideShowData slideShowData = mDataList.get(position);
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setTag(slideShowData);
        imageView.setOnClickListener(mOnClickListener);
        Birdman.load(new BaseBirdmanRequest(slideShowData.photo, imageView), null);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
