/*
 * Binds a Feed into a detailed card with author, text, time, city, like, comment and share
 * counters, up to nine photo slots and a row of voter avatars. The constructor looks up the fixed
 * views and gives them one shared click listener. bindData puts the feed, a photo, a tag or a
 * voter on each clickable view as its tag, so the listener can tell what was tapped. On every bind
 * each used photo slot is cleared and rebuilt with one ImageView as child 0, followed by one
 * TextView per image tag. Tag positions are scaled from the photo's own size to the slot's current
 * size and faded in one after another by showTagView.
 */
package com.alritro.zbcool.view.viewholder;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtalio.lib.birdman.Birdman;
import com.alritro.machao.common.util.TimeUtils;
import com.alritro.machao.common.util.Utils;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.Feed;
import com.alritro.zbcool.bean.FeedImage;
import com.alritro.zbcool.bean.FeedImageTag;
import com.alritro.zbcool.bean.IBean;
import com.alritro.zbcool.vendor.BaseBirdmanRequest;

import java.util.List;

public class FeedDetailViewHolder extends BaseViewHolder {

    /**
     * These are the nine photo slot ids; position i shows feed.photos.get(i). The loops use a
     * literal 9, so this array and authors must keep nine entries.
     */
    int[] authorRes = {
            R.id.author_0_rl,
            R.id.author_1_rl,
            R.id.author_2_rl,
            R.id.author_3_rl,
            R.id.author_4_rl,
            R.id.author_5_rl,
            R.id.author_6_rl,
            R.id.author_7_rl,
            R.id.author_8_rl };

    /**
     * These are the ten voter avatar slots. Slot 0 is the "more voters" entry and slots 1 to 9
     * hold voters.
     */
    int[] voteUserRes = {
            R.id.vote_user_iv_0,
            R.id.vote_user_iv_1,
            R.id.vote_user_iv_2,
            R.id.vote_user_iv_3,
            R.id.vote_user_iv_4,
            R.id.vote_user_iv_5,
            R.id.vote_user_iv_6,
            R.id.vote_user_iv_7,
            R.id.vote_user_iv_8,
            R.id.vote_user_iv_9,
    };

    private Context mContext;

    public ImageView avatarIv;
    public TextView userNameTv;
    public TextView contentTv;
    public TextView timeTv;
    public TextView locationTv;

    public View likeView;
    public View commentView;
    public View shareView;
    public ImageView likeIv;
    public ImageView commentIv;
    public TextView likeTv;
    public TextView commentTv;

    private View.OnClickListener mOnClickListener;

    public FeedDetailViewHolder(Context context, View.OnClickListener onClickListener) {
        super(LayoutInflater.from(context).inflate(R.layout.item_feed_detail, null));
        mContext = context;
        mOnClickListener = onClickListener;

        avatarIv = (ImageView) itemView.findViewById(R.id.avatar_iv);

        userNameTv = (TextView) itemView.findViewById(R.id.user_name_tv);

        contentTv = (TextView) itemView.findViewById(R.id.content_tv);

        // authors is declared below the constructor, but field initializers run before the
        // constructor body, so the array already exists here.
        for (int i=0; i<9; i++) {
            authors[i] = (RelativeLayout) itemView.findViewById(authorRes[i]);
        }

        timeTv = (TextView) itemView.findViewById(R.id.time_tv);
        locationTv = (TextView) itemView.findViewById(R.id.location_tv);

        likeView = itemView.findViewById(R.id.like_ll);
        commentView = itemView.findViewById(R.id.comment_ll);
        shareView = itemView.findViewById(R.id.share_ll);


        likeIv = (ImageView) itemView.findViewById(R.id.like_iv);
        commentIv = (ImageView) itemView.findViewById(R.id.comment_iv);

        likeTv = (TextView) itemView.findViewById(R.id.like_tv);
        commentTv = (TextView) itemView.findViewById(R.id.comment_tv);

        itemView.setOnClickListener(onClickListener);
        avatarIv.setOnClickListener(onClickListener);
        likeView.setOnClickListener(onClickListener);
        commentView.setOnClickListener(onClickListener);
        shareView.setOnClickListener(onClickListener);

        // voteUserIvArr has room for ten views, matching the length of voteUserRes.
        for (int i=0; i<voteUserRes.length; i++) {
            voteUserIvArr[i] = (ImageView) itemView.findViewById(voteUserRes[i]);
            voteUserIvArr[i].setOnClickListener(mOnClickListener);
        }
    }

    public RelativeLayout[] authors = new RelativeLayout[9];
    public ImageView[] voteUserIvArr = new ImageView[10];

    @Override
    public void bindData(IBean data) {
        Feed feed = (Feed) data;
        itemView.setTag(feed);
        Birdman.load(new BaseBirdmanRequest(feed.user_avatar, avatarIv), null);
        avatarIv.setTag(feed);
        userNameTv.setText(feed.user_screen_name);
        contentTv.setText(feed.content);

        // The time is formatted only when a timestamp is present.
        if (!TextUtils.isEmpty(feed.created_at)) {
            timeTv.setText(TimeUtils.getUpdateTimeFromISO8601(feed.created_at));
        }

        locationTv.setText(feed.city);

        // The like view's selected state follows whether the current user has voted for this feed.
        if (feed.user_ivotethis) {
            likeView.setSelected(true);
        } else {
            likeView.setSelected(false);
        }
        likeView.setTag(feed);
        // The counts are joined with "" so setText receives a String; passing a bare int would
        // make Android treat it as a string resource id.
        likeTv.setText(feed.votes + "");
        shareView.setTag(feed);
        commentView.setTag(feed);
        commentTv.setText(feed.comments + "");

        // Each slot is emptied first, because a recycled holder may still hold views from an
        // earlier feed. For example, with 3 photos slots 0 to 2 are rebuilt and slots 3 to 8 are
        // hidden; photos past the ninth are not shown.
        for (int i=0; i<9; i++) {
            authors[i].removeAllViews();
            if (i < feed.photos.size()) {
                authors[i].setVisibility(View.VISIBLE);
                authors[i].setTag(feed);
                // The plain tag holds the feed and the R.id.image_ll keyed tag holds the photo, so
                // a click on a slot can read both.
                authors[i].setTag(R.id.image_ll, feed.photos.get(i));
                authors[i].setOnClickListener(mOnClickListener);
                // The order matters here: bindImage adds the ImageView as child 0 before any tag
                // labels, and showTagView starts at child 1 and casts each child to TextView.
                bindImage(authors[i], feed.photos.get(i));
                bindImageTag(authors[i], feed.photos.get(i), feed.photos.get(i).tags);
                showTagView(authors[i]);
            } else {
                authors[i].setVisibility(View.GONE);
            }
        }

        // slot 0 is the "more voters" entry; voter avatars start at slot 1
        int maxVoteUsers = voteUserIvArr.length;
        // The loop uses <= because slot 0 is extra. With 3 voters, slots 0 to 3 show, and slots 1
        // to 3 take user_votes 0 to 2. With 12 voters it stops at slot 9, so 9 avatars appear.
        for (int i=0; i<maxVoteUsers && i<=feed.user_votes.size(); i++) {
            voteUserIvArr[i].setVisibility(View.VISIBLE);
            if (i==0) {
                voteUserIvArr[i].setTag("more_vote_user");
            } else {
                voteUserIvArr[i].setTag(feed.user_votes.get(i-1));
                Birdman.load(new BaseBirdmanRequest(feed.user_votes.get(i-1).user_avatar, voteUserIvArr[i]));
            }
        }
        // Slots left from an earlier feed with more voters are hidden again.
        for (int i = feed.user_votes.size() + 1; i < maxVoteUsers; i++) {
            voteUserIvArr[i].setVisibility(View.GONE);
        }
    }

    /**
     * Fills a slot with the photo at full slot size. CENTER_CROP scales the image to cover the
     * slot and crops what overflows. The photo is also set as the image's tag.
     */
    private void bindImage(RelativeLayout author, FeedImage photo) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        ImageView iv = new ImageView(mContext);
        iv.setLayoutParams(lp);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setTag(photo);
        Birdman.load(new BaseBirdmanRequest(photo.src, iv), null);
        author.addView(iv);
    }

    /**
     * Adds one clickable, initially transparent TextView label per tag, positioned at the tag's
     * point scaled into the slot. tag.x and tag.y must be numeric strings; otherwise
     * Float.parseFloat throws NumberFormatException.
     */
    private void bindImageTag(RelativeLayout author, FeedImage photo, List<FeedImageTag> tags) {
        for (FeedImageTag tag : tags) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // The tag's coordinates are given in the photo's own size and are converted to the
            // slot's current width and height.
            Point point = scalePoint(photo.width, photo.height, Float.parseFloat(tag.x), Float.parseFloat(tag.y), author.getWidth(), author.getHeight());

            // keep the tag label inside the image bounds
            if (point.x > author.getWidth() - Utils.dp2px(mContext, 128)) {
                // Example at density 3: 128dp is 384 px, so in a 1080 px slot a point at x=900 is
                // moved back to 696 and a full-width label still fits. It never goes left of 0.
                lp.leftMargin = Math.max(0, author.getWidth() - Utils.dp2px(mContext, 128));
            } else {
                // A point that leaves enough room for a full-width label is used as is.
                lp.leftMargin = point.x;
            }
            lp.topMargin = point.y;

            TextView tv = new TextView(mContext);
            tv.setLayoutParams(lp);
            // The label's maximum width equals the 128dp margin used above, so a label moved back
            // to that edge still fits inside the slot.
            tv.setMaxWidth(Utils.dp2px(mContext, 128));
            tv.setSingleLine(true);
            tv.setEllipsize(TextUtils.TruncateAt.END);

            // Each label starts fully transparent; showTagView animates its alpha to 1 right after
            // the labels are added.
            tv.setAlpha(0f);
            tv.setText(tag.title);
            tv.setBackgroundResource(R.drawable.bg_tag);
            tv.setTextColor(mContext.getResources().getColor(R.color.white));
            tv.setTag(tag);
            // The tag itself is set as the view's tag, so the shared listener can tell which image
            // tag was tapped.
            tv.setOnClickListener(mOnClickListener);

            author.addView(tv);
        }
    }

    /**
     * Fades in every tag label, skipping child 0, which is the photo. The start is staggered by 80
     * ms per index, so the first label begins at 80 ms and the second at 160 ms. Every child after
     * index 0 must be a TextView or the cast fails.
     */
    private void showTagView(RelativeLayout author) {
        for (int i=1; i<author.getChildCount(); i++) {
            TextView tv = (TextView) author.getChildAt(i);
            tv.animate()
                    .alpha(1)
                    .scaleX(1)
                    .scaleY(1)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setStartDelay(i * 80)
                    .start();
        }
    }

    /**
     * Reverses showTagView: each label from child 1 on fades to 0 and shrinks to scale 0, with the
     * same 80 ms per index stagger.
     */
    private void dismissTagView(RelativeLayout author) {
        for (int i=1; i<author.getChildCount(); i++) {
            TextView tv = (TextView) author.getChildAt(i);
            tv.animate()
                    .alpha(0)
                    .scaleX(0)
                    .scaleY(0)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setStartDelay(i * 80)
                    .start();
        }
    }

    /**
     * Maps a point by its ratio of the source size. For example, a photo of 1000x800 with a tag at
     * (500, 200) and a slot of 300x240 gives ratios 0.5 and 0.25, so the point becomes (150, 60).
     * The int cast truncates toward zero.
     */
    private Point scalePoint(float fromWidth, float fromHeight, float fromX, float fromY, float toWidth, float toHeight) {
        Point point = new Point();
        float scaleX = fromX / fromWidth;
        float scaleY = fromY / fromHeight;

        point.x = (int) (scaleX * toWidth);
        point.y = (int) (scaleY * toHeight);

        return point;
    }
}
