/*
 * Shows one conversation's messages and lets the user send a new one, serving as the view for
 * ConversationDetailPresenter. The conversation comes from the intent, either as a serialized
 * object or built from a bare link. Its detail link loads the first page, and later pages are
 * requested through the stored page's next link. Each update from the presenter replaces or
 * extends mMessageList, which the adapter reads, and stores the posting URL that the send button
 * uses later. A successful post reloads the list from the detail link.
 */
package com.alritro.zbcool.view.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obtalio.lib.widget.pageview.OnLastItemVisibleListener;
import com.obtalio.lib.widget.pageview.PageRecyclerView;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.Conversation;
import com.alritro.zbcool.bean.Message;
import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.bean.ZBCoolError;
import com.alritro.zbcool.presenter.ConversationDetailPresenter;
import com.alritro.zbcool.view.BaseActivity;
import com.alritro.zbcool.view.ConversationDetailView;
import com.alritro.zbcool.view.adapter.MessageRecyclerViewAdapter;
import com.alritro.zbcool.view.viewholder.LoadMoreViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ConversationDetailActivity extends BaseActivity implements ConversationDetailView {
    LoadMoreViewHolder mLoadMoreViewHolder;
    PageRecyclerView mRv;
    EditText mInputEt;
    Button mSendBtn;
    private MessageRecyclerViewAdapter mRvAdapter;
    private Page mPage;
    private ConversationDetailPresenter mPresenter;
    private Conversation mConversation;
    /**
     * Updates change this list in place and never reassign it, and then notify the adapter.
     */
    private List<Message> mMessageList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // initData must come before the first load, because the request reads
        // mConversation.detail_href.
        initData();
        mPresenter = new ConversationDetailPresenter(mActivity, this);
        mPresenter.getMessageListFromNet(mConversation.detail_href);
    }

    private void initView() {
        setContentView(R.layout.activity_conversation_detail);
        initTitleBar();
        initRecyclerView();
        initBottomView();
    }

    private void initTitleBar() {
        ((TextView) $(R.id.title_bar_title_tv)).setText("对话");
        $(R.id.title_bar_left_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initRecyclerView() {
        mRv = $(R.id.rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        // With reverse layout, the item at index 0 is drawn at the bottom and later items stack
        // above it.
        linearLayoutManager.setReverseLayout(true);
        mRv.setLayoutManager(linearLayoutManager);
        mRv.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // This reads the page stored by the latest onMessageListUpdate, so it depends on
                // at least one page having arrived.
                mPresenter.getMessageListFromNet(mPage.next);
            }
        });
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }

        };
        mRvAdapter = new MessageRecyclerViewAdapter(mActivity, mMessageList, itemClickListener);
        mRv.setAdapter(mRvAdapter);
    }

    private void initBottomView() {
        mInputEt = $(R.id.input_et);
        mSendBtn = $(R.id.send_tv);
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postMessage();
            }
        });
    }

    private void postMessage() {
        String message = mInputEt.getText().toString();
        // Only an empty input is rejected here; text made only of spaces is still posted.
        if (TextUtils.isEmpty(message)) {
            mInputEt.setError("输入不能为空");
        } else {
            // post_message_url is filled in by onMessageListUpdate. Before the first update it
            // holds only what the intent's Conversation carried.
            mPresenter.postMessageToNet(mConversation.post_message_url, message);
        }
    }

    private void initHeaderViewHolder() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A request is made only when the list is IDLE, so a tap does nothing while a load
                // is running or after the last page.
                if (mRv.loadingStatus == PageRecyclerView.State.IDLE) {
                    mPresenter.getMessageListFromNet(mPage.next);
                }
            }
        };
        mLoadMoreViewHolder = new LoadMoreViewHolder(mActivity, null, onClickListener);
        mLoadMoreViewHolder.tv.setText("点击加载更多");
    }

    private void initData() {
        // A serialized Conversation from the intent is preferred. Without one, an empty
        // Conversation is built that carries only the detail link.
        mConversation = (Conversation) getIntent().getSerializableExtra("com.obtalio.lib.sandflow.intent.extra.DETAIL");
        if (mConversation == null) {
            mConversation = new Conversation();
            mConversation.detail_href = getIntent().getStringExtra("com.obtalio.lib.sandflow.intent.extra.HREF");
        }

    }

    private void updateView() {
        updateRecyclerView(mPage);
    }

    private void updateRecyclerView(Page page) {
        // The list is marked END once the current page reaches the page count: page 3 of 3 gives
        // END, and page 2 of 3 gives IDLE.
        if (page.page >= page.pages) {
            mRv.loadingStatus = PageRecyclerView.State.END;
        } else {
            mRv.loadingStatus = PageRecyclerView.State.IDLE;
        }
        mRvAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMessageListUpdate(List<Message> messageList, Page page, String postMessageUrl) {
        mConversation.post_message_url = postMessageUrl;
        mPage = page;
        // A first page replaces the list; any other page is appended, so a reload after posting
        // does not duplicate messages.
        if (mPage.page == 1) {
            mMessageList.clear();
        }
        mMessageList.addAll(messageList);
        updateRecyclerView(mPage);
    }

    @Override
    public void onMessagePostSuccess(List<Message> messageList, Page page) {
        // The list and page passed in are not used here. The whole conversation is fetched again
        // from the detail link instead.
        mPresenter.getMessageListFromNet(mConversation.detail_href);
        // The input is cleared only on success, so after a failure the typed text stays for
        // another try.
        mInputEt.setText("");
    }

    @Override
    public void onMessagePostFail(ZBCoolError error) {
        Toast.makeText(this, error.message, Toast.LENGTH_LONG).show();
    }
}
