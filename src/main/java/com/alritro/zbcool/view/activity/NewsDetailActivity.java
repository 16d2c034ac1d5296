/*
 * Shows one news article as a list of paragraphs under a header, with a bottom bar for the comment
 * count, opening comments and sharing. The News passed in the intent is drawn at once. It is then
 * handed to NewsDetailPresenter.updateNews, whose onNewsUpdate callback replaces mNews and redraws
 * everything. The header view holder is created once and reused, while the paragraph adapter is
 * rebuilt on every redraw. Tapping an image opens PhotoDetailActivity with the sources of all JPEG
 * paragraphs.
 */
package com.alritro.zbcool.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obtalio.lib.widget.pageview.PageRecyclerView;
import com.alritro.belt.model.ShareContent;
import com.alritro.belt.model.ShareImage;
import com.alritro.machao.common.util.Utils;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.News;
import com.alritro.zbcool.bean.NewsParagraph;
import com.alritro.zbcool.presenter.NewsDetailPresenter;
import com.alritro.zbcool.util.BeltUtils;
import com.alritro.zbcool.view.BaseActivity;
import com.alritro.zbcool.view.NewsDetailView;
import com.alritro.zbcool.view.adapter.NewsParagraphRecyclerViewAdapter;
import com.alritro.zbcool.view.viewholder.NewsHeaderViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NewsDetailActivity extends BaseActivity implements NewsDetailView {

    private NewsDetailPresenter mPresenter;

    private News mNews;

    PageRecyclerView mRv;

    TextView mCommentCountTv;

    private NewsParagraphRecyclerViewAdapter mRvAdapter;

    /**
     * Created once in initRv and attached to every adapter that updateRv builds.
     */
    NewsHeaderViewHolder mNewsHeaderViewHolder;

    public static final String EXTRA_DETAIL = "zbcool.intent.extra.DETAIL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // initData must precede updateView, which reads mNews.bparagraphs, comments_href and
        // comment_count. So the intent must carry a non-null News under EXTRA_DETAIL.
        initData();
        updateView();
        // The presenter starts only after the first draw, so the intent's data stays on screen
        // until onNewsUpdate arrives.
        mPresenter = new NewsDetailPresenter(mActivity, this);
        mPresenter.updateNews(mNews);
    }

    @Override
    public void onNewsUpdate(News news) {
        mNews = news;
        updateView();
    }

    private void initData() {
        mNews = (News)getIntent().getSerializableExtra(EXTRA_DETAIL);
    }

    private void initView() {
        setContentView(R.layout.activity_news_detail);
        initTitleBar();
        initRv();
        initBottomBar();
    }

    private void initTitleBar() {
        TextView titleTv = $(R.id.title_bar_title_tv);
        titleTv.setText("新闻详情");

        View leftView = $(R.id.title_bar_left_tv);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initRv() {
        mRv = $(R.id.rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        mRv.setLayoutManager(linearLayoutManager);

        initNewsHeaderViewHolder();
    }

    private void initNewsHeaderViewHolder() {
        mNewsHeaderViewHolder =  new NewsHeaderViewHolder(mActivity ,mRv, null);
    }

    private void initBottomBar() {
        View commentLl = $(R.id.comment_ll);
        commentLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // mNews is read at click time, so after onNewsUpdate the refreshed object is
                 // passed on.
                 navigateToNewsCommentList(mNews);
            }
        });

        mCommentCountTv = $(R.id.comment_count_tv);

        View shareIv = $(R.id.share_iv);
        shareIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(NewsDetailActivity.this, "blog_detail_share_click");
                share(mNews);
            }
        });
    }

    private void updateView() {
        updateRv();
        updateBottomBar();
    }

    /**
     * Each call builds a new adapter over the current mNews.bparagraphs, attaches the shared
     * header and binds the header to the current news.
     */
    private void updateRv() {
        View.OnClickListener onClickListener =  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.image_iv:
                        // An image view's tag is expected to hold its NewsParagraph, which is then
                        // looked up in the image list.
                        NewsParagraph np = (NewsParagraph)v.getTag();
                        navigateToPhotoDetail(mNews, np);
                        break;
                    default:
                        break;
                }
            }
        };
        mRvAdapter = new NewsParagraphRecyclerViewAdapter(mActivity, mNews.bparagraphs, onClickListener);
        mRvAdapter.setHeaderViewHolder(mNewsHeaderViewHolder);
        mRv.setAdapter(mRvAdapter);
        mNewsHeaderViewHolder.bindData(mNews);
        mRvAdapter.notifyDataSetChanged();
    }

    private void updateBottomBar() {
        // TextUtils.isEmpty is true for both null and "", so the comment entry is disabled in
        // either case.
        if (TextUtils.isEmpty(mNews.comments_href)) {
            $(R.id.comment_ll).setEnabled(false);
        } else {
            $(R.id.comment_ll).setEnabled(true);
        }

        // Concatenating with "" turns the count into text. If comment_count is numeric, passing it
        // directly would pick the setText(int) overload, which takes a resource id.
        mCommentCountTv.setText("" + mNews.comment_count);
    }

    private void share(News news) {
        String targetUrl = news.href;
        String content = news.title;
        // The share image is whatever path or URL Utils.convertViewToFile returns for the current
        // list view.
        String imgUrl = Utils.convertViewToFile(mRv);

        ShareContent shareContent = new ShareContent();
        ShareImage shareImage = new ShareImage();
        shareImage.setImageUrl(imgUrl);
        shareContent.setShareImage(shareImage);
        shareContent.setShareTextTitle("来自装备酷的资讯");
        shareContent.setShareTextContent(content);
        shareContent.setShareTargetUrl(targetUrl);

        BeltUtils.share(mActivity, BeltUtils.ShareSource.NEWS, shareContent, String.valueOf(mNews.id));
    }

    private void navigateToNewsCommentList(News news) {
        MobclickAgent.onEvent(this, "blog_detail_reply_list_enter");
        Intent i = new Intent(mActivity, NewsCommentListActivity.class);
        i.putExtra(NewsCommentListActivity.EXTRA_DETAIL, news);
        startActivity(i);
    }

    private void navigateToPhotoDetail(News news, NewsParagraph np) {
        List<NewsParagraph> imageParagraphs = new ArrayList<>();
        // Only paragraphs whose type is exactly "image/jpeg" are collected, in article order. For
        // example, with [text, jpeg A, jpeg B], tapping B sends [A.src, B.src] with index 1.
        for (NewsParagraph np0: news.bparagraphs) {
            if (TextUtils.equals(np0.type, "image/jpeg")) {
                imageParagraphs.add(np0);
            }
        }
        String[] data = new String[imageParagraphs.size()];

        for (int i = 0; i < imageParagraphs.size(); i++) {
            data[i] = imageParagraphs.get(i).src;
        }

        // If the tapped paragraph is not one of the collected JPEGs, indexOf returns -1 and that
        // is passed as current_index.
        int position = imageParagraphs.indexOf(np);

        Intent intent = new Intent(getActivity(), PhotoDetailActivity.class);
        intent.putExtra("current_index", position);
        intent.putExtra("string_array", data);
        startActivity(intent);
    }

    /**
     * Returns the src of the first paragraph with a non-empty src, of any type, or "" when none
     * has one.
     */
    private String getFirstImgSrc(News news) {
        String imgSrc = "";
        for (int i = 0; i < news.bparagraphs.size(); i++) {
            if (!TextUtils.isEmpty(news.bparagraphs.get(i).src)) {
                imgSrc = news.bparagraphs.get(i).src;
                break;
            }
        }
        return imgSrc;
    }
}
