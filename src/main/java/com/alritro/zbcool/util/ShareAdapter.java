/*
 * Supplies the grid cells of the share popup: each cell shows a platform's name and icon and
 * carries its SNS value as the view tag. The popup passes in one click listener, which is attached
 * to every cell and reads that tag to learn which platform was tapped.
 */
package com.alritro.zbcool.util;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritro.belt.Belt.SNS;
import com.alritro.zbcool.R;

import java.util.List;

class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder> {
    List<SNS> data;
    private View.OnClickListener itemClickListener;

    ShareAdapter(List<SNS> data, View.OnClickListener itemClickListener) {
        this.data = data;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.belt_pop_share_item, null);
        view.setOnClickListener(itemClickListener);
        return new ShareViewHolder(view);
    }

    class ShareViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView textView;

        public ShareViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.share_icon);
            textView = (TextView) itemView.findViewById(android.R.id.text1);
        }

    }

    @Override
    public void onBindViewHolder(ShareViewHolder shareViewHolder, int i) {
        SNS sns = data.get(i);
        shareViewHolder.textView.setText(sns.name);
        // The tag is reset on every bind because recycled views are rebound to other positions.
        shareViewHolder.itemView.setTag(sns);
        // Picks the icon by platform; other SNS values leave the image as it is.
        switch (sns) {
            case WEIBO:
                shareViewHolder.imageView.setImageResource(R.drawable.belt_socialize_sina);
                break;
            case WECHAT_SESSION:
                shareViewHolder.imageView.setImageResource(R.drawable.belt_socialize_wechat);
                break;
            case WECHAT_CIRCLE:
                shareViewHolder.imageView.setImageResource(R.drawable.belt_socialize_wxcircle);
                break;
            case QZONE:
                shareViewHolder.imageView.setImageResource(R.drawable.belt_socialize_qzone);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields an empty grid.
        return data == null ? 0 : data.size();
    }
}
