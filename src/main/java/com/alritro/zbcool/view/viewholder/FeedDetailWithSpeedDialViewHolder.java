/*
 * Binds one feed into a detail row: the author header, the text, the like, comment and share
 * counts, a photo area and a row of up to ten voter avatars. The constructor looks up every view
 * once, sizes the voter row from the screen width and sends every click to one shared listener.
 * bindData then fills the views for a given feed. Holders are reused, so bindData resets the
 * visibility of rows, photo slots and voter slots that an earlier feed may have changed. One photo
 * goes into a large image, two or four photos are laid out two per row, and other counts fill a
 * 3-column grid.
 */
package com.alritro.zbcool.view.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtalio.lib.birdman.Birdman;
import com.alritro.machao.common.util.TimeUtils;
import com.alritro.machao.common.util.Utils;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.Feed;
import com.alritro.zbcool.vendor.BaseBirdmanRequest;

public class FeedDetailWithSpeedDialViewHolder extends BaseViewHolder<Feed> {

    /**
     * Nine photo slots in row-major order over a 3×3 grid: slot i sits in row i / 3 and column i %
     * 3.
     */
    public ImageView[] images = new ImageView[9];
    public View[] lineViews = new View[3];
    /**
     * Slot 0 is the entry for more voters and slots 1 to 9 show voters. voteUserAuthArr index 0
     * stays null because that slot has no badge, and no loop reads it.
     */
    public ImageView[] voteUserIvArr = new ImageView[10];
    public ImageView[] voteUserAuthArr = new ImageView[10];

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

    public LinearLayout mLlVoteUsers;

    public FeedDetailWithSpeedDialViewHolder(Context context, View.OnClickListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.item_feed_detail_with_speed_dial, null));

        avatarIv = (ImageView) itemView.findViewById(R.id.avatar_iv);
        userNameTv = (TextView) itemView.findViewById(R.id.user_name_tv);
        mFeedTopicTv = (TextView) itemView.findViewById(R.id.feed_topic_tv);
        contentTv = (TextView) itemView.findViewById(R.id.content_tv);
        mIvAuthV = (ImageView) itemView.findViewById(R.id.iv_auth_v);


        mLlVoteUsers = (LinearLayout) itemView.findViewById(R.id.ll_vote_users);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);


        float screenWidth = Utils.getScreenWidth(context);
        // Height of the voter row: ten square avatars share the screen width with nine 4dp gaps.
        // With a 1080px screen and gaps of 12px this gives (1080 - 108) / 10 = 97.2, cast to 97.
        float imageWidth = (screenWidth - Utils.dp2px(context, 4) * 9) / 10;
        layoutParams.height = (int) (imageWidth);
        mLlVoteUsers.setLayoutParams(layoutParams);


        int[] ids = {R.id.line_one, R.id.line_two, R.id.line_three};
        int[] image_ids = {R.id.image_0_iv, R.id.image_1_iv, R.id.image_2_iv};

        // The three rows reuse the same three image ids, so each image is looked up inside its own
        // row container. For example, i = 7 gives row 2, column 1.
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

        // One listener serves every clickable view. bindData tags these views with the feed so a
        // click can be traced back to it.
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

        int[] vote_user_ids = { R.id.vote_user_iv_0, R.id.vote_user_iv_1, R.id.vote_user_iv_2, R.id.vote_user_iv_3,
                R.id.vote_user_iv_4, R.id.vote_user_iv_5, R.id.vote_user_iv_6, R.id.vote_user_iv_7, R.id.vote_user_iv_8, R.id.vote_user_iv_9};
        for (int i = 0; i < vote_user_ids.length; i++) {
            voteUserIvArr[i] = (ImageView) itemView.findViewById(vote_user_ids[i]);
            voteUserIvArr[i].setOnClickListener(listener);
        }
        // Index 0 holds a placeholder 0 and the loop starts at 1, because the more-voters slot has
        // no badge view.
        int[] vote_user_auth_ids = { 0, R.id.iv_auth_v_1, R.id.iv_auth_v_2, R.id.iv_auth_v_3, R.id.iv_auth_v_4, R.id.iv_auth_v_5,
                R.id.iv_auth_v_6, R.id.iv_auth_v_7, R.id.iv_auth_v_8, R.id.iv_auth_v_9};
        for (int i = 1; i < vote_user_auth_ids.length; i++) {
            voteUserAuthArr[i] = (ImageView) itemView.findViewById(vote_user_auth_ids[i]);
        }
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
        timeTv.setText(TimeUtils.getUpdateTimeFromISO8601(feed.created_at));
        locationTv.setText(feed.city);
        // The like area's selected state follows whether the current user voted for this feed.
        likeView.setSelected(feed.user_ivotethis);
        shareView.setTag(feed);
        likeView.setTag(feed);
        likeTv.setText(feed.votes + "");
        commentView.setTag(feed);
        commentTv.setText(feed.comments + "");

        int length = feed.photos.size();
        // Index of the last grid row in use, from 0 to 2 for lengths 1 to 9. For length 5 it is 4
        // / 3 = 1.
        int lines = (length - 1) / 3;
        if (length > 1) {
            bigImg.setVisibility(View.GONE);
            if (length == 2) {
                // Slot 2 is hidden rather than left blank, so the two photos take the first row
                // alone.
                images[2].setVisibility(View.GONE);
                for (int i = 0; i < length; i++) {
                    images[i].setVisibility(View.VISIBLE);
                    Birdman.load(new BaseBirdmanRequest(feed.photos.get(i).src + "!s160", images[i]), null);
                    images[i].setTag(feed);
                    // The second tag, keyed by R.id.image_ll, carries the photo index so the click
                    // handler knows which photo was hit.
                    images[i].setTag(R.id.image_ll, i);
                }
                lineViews[1].setVisibility(View.GONE);
                lineViews[2].setVisibility(View.GONE);
            } else if (length == 4) {
                // Slots 2 and 5 are hidden so each of the first two rows holds exactly two photos.
                images[2].setVisibility(View.GONE);
                images[5].setVisibility(View.GONE);
                for (int i = 0; i < 2; i++) {
                    images[i].setVisibility(View.VISIBLE);
                    Birdman.load(new BaseBirdmanRequest(feed.photos.get(i).src + "!s160", images[i]), null);
                    images[i].setTag(feed);
                    images[i].setTag(R.id.image_ll, i);
                }
                // the second row shows photos 2 and 3 in image slots 3 and 4
                for (int i = 3; i < 5; i++) {
                    images[i].setVisibility(View.VISIBLE);
                    Birdman.load(new BaseBirdmanRequest(feed.photos.get(i - 1).src + "!s160", images[i]), null);
                    images[i].setTag(feed);
                    images[i].setTag(R.id.image_ll, i - 1);
                }
                // Row 1 may have been hidden by an earlier two-photo feed.
                lineViews[1].setVisibility(View.VISIBLE);
                lineViews[2].setVisibility(View.GONE);
            } else {
                // Three photos, or five or more, fill the slots in order. For length 5, slots 0 to
                // 4 are shown in rows 0 and 1. Slot 5 lies in row 1, which is not past lines = 1,
                // so it becomes INVISIBLE and keeps the columns aligned. Slots 6 to 8 lie in row
                // 2, which is past lines, so that whole row is hidden.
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
            }
        } else {
            // Hides all nine slots but leaves the row containers as they were.
            for (int i = 0; i < 9; i++) {
                images[i].setVisibility(View.GONE);
            }
            bigImg.setVisibility(length == 0 ? View.GONE : View.VISIBLE);
            bigImg.setTag(feed);
            bigImg.setTag(R.id.image_ll, 0);
            // This branch handles zero or one photo. A text-only feed shows no large photo.
            if (length > 0) {
                Birdman.load(new BaseBirdmanRequest(feed.photos.get(0).src + "!s300", bigImg), null);
            }
        }

        // slot 0 is the "more" entry, slots 1..9 show voters
        for (int i = 0;  i < 10 && i <= feed.user_votes.size(); i++) {
            voteUserIvArr[i].setVisibility(View.VISIBLE);
            if (i == 0) {
                voteUserIvArr[i].setTag("more_vote_user");
            } else {
                voteUserIvArr[i].setTag(feed.user_votes.get(i - 1));
                Birdman.load(new BaseBirdmanRequest(feed.user_votes.get(i - 1).user_avatar + "!s60", voteUserIvArr[i]));
                // The badge follows each voter's own verified flag, or stays invisible for an
                // unverified voter.
                voteUserAuthArr[i].setVisibility(feed.user_votes.get(i - 1).user_verified ? View.VISIBLE : View.INVISIBLE);
            }
        }
        // Slots left from an earlier feed with more voters are hidden again.
        for (int i = feed.user_votes.size() + 1; i < 10; i++) {
            voteUserIvArr[i].setVisibility(View.GONE);
            voteUserAuthArr[i].setVisibility(View.INVISIBLE);
        }
    }
}
