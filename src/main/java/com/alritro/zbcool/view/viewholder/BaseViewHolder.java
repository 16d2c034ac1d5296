/*
 * Base type for RecyclerView item holders that bind one IBean each; subclasses fill their inflated
 * item view in bindData.
 */
package com.alritro.zbcool.view.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alritro.zbcool.bean.IBean;

public abstract class BaseViewHolder<T extends IBean> extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindData(T data);

}
