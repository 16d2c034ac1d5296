/*
 * Binds a News bean to a list row. It tags the row for the shared click listener, loads the
 * picture with a size suffix appended to its URL, and shows the title and comment count.
 */
package com.alritro.zbcool.view.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtalio.lib.birdman.Birdman;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.IBean;
import com.alritro.zbcool.bean.News;
import com.alritro.zbcool.vendor.BaseBirdmanRequest;

public class NewsViewHolder extends BaseViewHolder {
    public ImageView newsImageIv;
    public TextView newsTitleTv;
    public TextView newsCommentCountTv;

    public NewsViewHolder(Context context, View.OnClickListener l) {
        super(LayoutInflater.from(context).inflate(R.layout.item_news, null));
        newsImageIv = (ImageView) itemView.findViewById(R.id.image_iv);
        newsTitleTv = (TextView) itemView.findViewById(R.id.title_tv);
        newsCommentCountTv = (TextView) itemView.findViewById(R.id.comment_count);

        itemView.setOnClickListener(l);
    }

    @Override
    public void bindData(IBean data) {
        News news = (News) data;

        itemView.setTag(news);

        // The suffix is appended to news.pic as-is, and null is passed as the second argument, as
        // in the hands-on review row.
        Birdman.load(new BaseBirdmanRequest(news.pic + "!w160h120", newsImageIv), null);

        newsTitleTv.setText(news.title);

        // No space precedes the label here: 12 gives "12评论".
        newsCommentCountTv.setText(news.comments + "评论");
    }
}
