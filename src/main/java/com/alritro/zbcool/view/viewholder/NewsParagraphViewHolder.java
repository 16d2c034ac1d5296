/*
 * Renders one paragraph of a news article, chosen by its type string. "image/jpeg" shows a sized
 * image with an optional HTML caption, and "text/plain" shows only HTML text with tappable links.
 * bindImage sizes the image to the screen width minus an 8dp margin on each side, and scales the
 * height to keep the paragraph's width-to-height ratio before loading the source. The row and the
 * image share one click listener, and the image is tagged with the paragraph.
 */
package com.alritro.zbcool.view.viewholder;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtalio.lib.birdman.Birdman;
import com.obtalio.lib.birdman.BmRequest;
import com.alritro.machao.common.util.RegExpUtils;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.IBean;
import com.alritro.zbcool.bean.NewsParagraph;

public class NewsParagraphViewHolder extends BaseViewHolder {
    public ImageView iv;
    public TextView tv;
    public Context context;

    public NewsParagraphViewHolder(Context context, ViewGroup parent, View.OnClickListener onClickListener) {
        super(LayoutInflater.from(context)
                .inflate(R.layout.item_news_paragraph, parent, false));
        // Kept for bindImage, which reads the screen width and density from its resources.
        this.context = context;

        iv = (ImageView) itemView.findViewById(R.id.image_iv);
        tv = (TextView) itemView.findViewById(R.id.text_tv);

        itemView.setOnClickListener(onClickListener);
        iv.setOnClickListener(onClickListener);
    }

    @Override
    public void bindData(IBean model) {
        NewsParagraph np = (NewsParagraph) model;

        // A type matching neither string leaves both views exactly as the previous bind set them.
        if (TextUtils.equals(np.type, "image/jpeg")) {
            iv.setVisibility(View.VISIBLE);
            //如果text文本有内容,才显示文本,否则不显示
            if (TextUtils.isEmpty(np.text)) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setVisibility(View.VISIBLE);
                // parseWebLink's result is read as HTML, and LinkMovementMethod lets the TextView
                // handle taps on the resulting links.
                tv.setText(Html.fromHtml(RegExpUtils.parseWebLink(np.text)));
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            }
            iv.setTag(np);
            bindImage(iv, np);
        } else if (TextUtils.equals(np.type, "text/plain")) {
            iv.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
            tv.setText(Html.fromHtml(RegExpUtils.parseWebLink(np.text)));
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Only the height is computed, and width stays MATCH_PARENT, so the image fills the row width
     * at the paragraph's aspect ratio.
     */
    private void bindImage(ImageView img, NewsParagraph np) {
        LinearLayout.LayoutParams lp
                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // 利用dip数值转换成像素
        int marginPx = (int) (8 * context.getResources().getDisplayMetrics().density + 0.5f);

        // The margin is subtracted for both sides: a 1080 px screen leaves 1080 - 32 = 1048.
        float ivWidth = context.getResources().getDisplayMetrics().widthPixels - marginPx * 2;
        // ivWidth is a float, so the division keeps fractions: width 800 and height 600 give 1048
        // / 800 × 600 = 786 px.
        int ivHeight = (int) (ivWidth / np.width * np.height);

        lp.height = ivHeight;

        img.setLayoutParams(lp);
        img.setTag(np);

        Birdman.load(new BmRequest(np.src, img));
    }
}
