/*
 * Binds one feed into a list row with the author header, the text, the counts and a photo area.
 * The photo area shows either one large image or a grid of up to nine thumbnails. The constructor
 * resolves all views once and routes every click to a single listener. bindData fills them per
 * feed and resets the visibility of photo slots and grid rows that a previously bound feed may
 * have changed. Feeds with two or more photos always use the 3-column grid, with no special layout
 * for two or four photos.
 */
package com.alritro.zbcool.view.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtalio.lib.birdman.Birdman;
import com.alritro.machao.common.util.TimeUtils;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.Feed;
import com.alritro.zbcool.vendor.BaseBirdmanRequest;

public class FeedViewHolder extends BaseViewHolder<Feed> {

    /**
     * Slot i sits in grid row i / 3 and column i % 3, so the nine slots read row by row.
     */
    public ImageView[] images = new ImageView[9];
    public View[] lineViews = new View[3];

    public ImageView avatarIv;
    public TextView userNameTv;
    public TextView timeTv;
    public TextView contentTv;
    public TextView locationTv;
    public View shareView;
    public View likeView;
    public TextView likeTv;
    public View commentView;
    public TextView commentTv;
    public ImageView likeIv;
    public ImageView commentIv;
    public ImageView bigImg;
    public ImageView mIvAuthV;
    TextView mFeedTopicTv;

    public FeedViewHolder(Context context, View.OnClickListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.item_feed, null));

        avatarIv = (ImageView) itemView.findViewById(R.id.avatar_iv);
        userNameTv = (TextView) itemView.findViewById(R.id.user_name_tv);
        contentTv = (TextView) itemView.findViewById(R.id.content_tv);
        mIvAuthV = (ImageView) itemView.findViewById(R.id.iv_auth_v);
        mFeedTopicTv = (TextView) itemView.findViewById(R.id.feed_topic_tv);

        int[] ids = {R.id.line_one, R.id.line_two, R.id.line_three};
        int[] image_ids = {R.id.image_0_iv, R.id.image_1_iv, R.id.image_2_iv};

        // The rows reuse the same three image ids, so each image is looked up inside its own row
        // container. For example, i = 5 gives row 1, column 2.
        for (int i = 0; i < 9; i++) {
            int current_line = i / 3 % 3;
            int image_id = i % 3;
            lineViews[current_line] = itemView.findViewById(ids[current_line]);
            images[i] = (ImageView) lineViews[current_line].findViewById(image_ids[image_id]);
        }

        timeTv = (TextView) itemView.findViewById(R.id.time_tv);
        locationTv = (TextView) itemView.findViewById(R.id.location_tv);
        shareView = itemView.findViewById(R.id.share_ll);
        likeView = itemView.findViewById(R.id.like_ll);
        commentView = itemView.findViewById(R.id.comment_ll);
        likeIv = (ImageView) itemView.findViewById(R.id.like_iv);
        commentIv = (ImageView) itemView.findViewById(R.id.comment_iv);
        likeTv = (TextView) itemView.findViewById(R.id.like_tv);
        commentTv = (TextView) itemView.findViewById(R.id.comment_tv);
        bigImg = (ImageView) itemView.findViewById(R.id.image_big);

        // Every clickable view shares this listener. bindData tags them with the feed so a click
        // can be traced back to its data.
        mFeedTopicTv.setOnClickListener(listener);

        bigImg.setOnClickListener(listener);
        itemView.setOnClickListener(listener);
        avatarIv.setOnClickListener(listener);
        for (ImageView iv : images) {
            iv.setOnClickListener(listener);
        }
        shareView.setOnClickListener(listener);
        likeView.setOnClickListener(listener);
        commentView.setOnClickListener(listener);
    }

    @Override
    public void bindData(Feed feed) {
        itemView.setTag(feed);
        Birdman.load(new BaseBirdmanRequest(feed.user_avatar, avatarIv), null);
        avatarIv.setTag(feed);
        userNameTv.setText(feed.user_screen_name);
        mIvAuthV.setVisibility(feed.user_verified ? View.VISIBLE : View.INVISIBLE);
        if (TextUtils.isEmpty(feed.topic_name)) {
            mFeedTopicTv.setVisibility(View.GONE);
        } else {
            mFeedTopicTv.setVisibility(View.VISIBLE);
            mFeedTopicTv.setText(feed.topic_name);
        }
        mFeedTopicTv.setTag(feed);

        contentTv.setText(feed.content);
        // Lets link spans inside the content text respond to taps.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        timeTv.setText(TimeUtils.getUpdateTimeFromISO8601(feed.created_at));
        locationTv.setText(feed.city);
        likeView.setSelected(feed.user_ivotethis);
        shareView.setTag(feed);
        likeView.setTag(feed);
        likeTv.setText(feed.votes + "");
        commentView.setTag(feed);
        commentTv.setText(feed.comments + "");

        int length = feed.photos.size();
        // Last row in use: 0 for up to 3 photos, 1 for 4 to 6, 2 for 7 to 9.
        int lines = (length - 1) / 3;
        if (length > 1) {
            bigImg.setVisibility(View.GONE);
                // Slots past the photo count become INVISIBLE inside the last used row, which
                // keeps the columns aligned, and any later rows are hidden whole. With two photos,
                // lines is 0, so slot 2 becomes INVISIBLE and rows 1 and 2 are hidden.
                for (int i = 0; i < 9; i++) {
                    int current_line = i / 3 % 3;
                    if (i < length) {
                        images[i].setVisibility(View.VISIBLE);
                        // Shows a row again if an earlier feed with fewer photos hid it.
                        if (lineViews[current_line].getVisibility() != View.VISIBLE) {
                            lineViews[current_line].setVisibility(View.VISIBLE);
                        }
                        Birdman.load(new BaseBirdmanRequest(feed.photos.get(i).src + "!s100", images[i]), null);
                        images[i].setTag(feed);
                        // The R.id.image_ll tag holds the photo index for the click handler.
                        images[i].setTag(R.id.image_ll, i);
                    } else {
                        if (current_line > lines) {
                            if (lineViews[current_line].getVisibility() != View.GONE) {
                                lineViews[current_line].setVisibility(View.GONE);
                            }
                        } else {
                            images[i].setVisibility(View.INVISIBLE);
                        }
                    }
                }
        } else {
            // This branch handles zero or one photo. A text-only feed shows no large photo.
            for (int i = 0; i < 9; i++) {
                // Hides all grid slots so thumbnails left from an earlier multi-photo feed do not
                // show.
                images[i].setVisibility(View.GONE);
            }
            bigImg.setVisibility(length == 0 ? View.GONE : View.VISIBLE);
            bigImg.setTag(feed);
            // Index 0 marks the single photo for the click handler.
            bigImg.setTag(R.id.image_ll, 0);
            if (length > 0) {
                Birdman.load(new BaseBirdmanRequest(feed.photos.get(0).src + "!s160", bigImg), null);
            }
        }
    }
}
