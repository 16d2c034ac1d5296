/*
 * Shows the title and publish time at the top of a news article. The time line is filled only when
 * created_at is non-empty, and it gets the "发表于 " prefix before the formatted time.
 */
package com.alritro.zbcool.view.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alritro.machao.common.util.TimeUtils;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.IBean;
import com.alritro.zbcool.bean.News;

public class NewsHeaderViewHolder extends BaseViewHolder {
    public TextView titleTv;
    public TextView timeTv;

    private Context mContext;
    private View.OnClickListener mOnClickListener;

    public NewsHeaderViewHolder(Context context, ViewGroup parent, View.OnClickListener onClickListener) {
        // Inflated against parent without attaching, so the root's layout attributes are applied.
        super(LayoutInflater.from(context).inflate(R.layout.item_news_header, parent, false));

        mContext = context;
        mOnClickListener = onClickListener;

        titleTv = (TextView) itemView.findViewById(R.id.title_tv);
        timeTv = (TextView) itemView.findViewById(R.id.time_tv);
    }

    @Override
    public void bindData(IBean data) {
        News news = (News) data;

        titleTv.setText(news.title);

        // TextUtils.isEmpty is true for both null and "", so either case leaves timeTv untouched
        // by this bind.
        if (!TextUtils.isEmpty(news.created_at)) {
            timeTv.setText("发表于 " + TimeUtils.getUpdateTimeFromISO8601(news.created_at));
        }
    }
}
