/*
 * Adapts a list of GearScene items to a RecyclerView; only the holder type differs from the shared
 * base adapter.
 */
package com.alritro.zbcool.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alritro.zbcool.bean.GearScene;
import com.alritro.zbcool.view.viewholder.BaseViewHolder;
import com.alritro.zbcool.view.viewholder.GearSceneViewHolder;

import java.util.List;

public class GearSceneRecyclerViewAdapter extends SimpleRecyclerViewAdapter<GearScene> {
    public GearSceneRecyclerViewAdapter(Context context, List<GearScene> dataList, View.OnClickListener onClickListener){
        super(context, dataList, onClickListener);
    }

    @Override
    protected BaseViewHolder newViewHolder(ViewGroup parent) {
        // A new GearSceneViewHolder receives the adapter's context and its one click listener.
        // Parent is left unused.
        return new GearSceneViewHolder(mContext, mOnClickListener);
    }
}
