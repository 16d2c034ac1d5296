/*
 * Shows one hands-on trial item with three parts: a detail panel, a live countdown to the
 * application deadline, and a bottom bar of up to three buttons whose labels and actions depend on
 * the item's status. onCreate renders once from the HandsOnGear passed in the intent. Each
 * onResume then asks HandsOnGearDetailPresenter for fresh data, which comes back through
 * onHandsOnGearDetailUpdate and re-runs the same rendering. Rendering reads the item, while the
 * apply, user-list and report buttons look up hrefs in the link list by rel. Those buttons
 * therefore open nothing until the presenter has delivered links.
 */
package com.alritro.zbcool.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtalio.lib.birdman.Birdman;
import com.alritro.machao.common.util.TimeUtils;
import com.alritro.zbcool.R;
import com.alritro.zbcool.app.SignAnt;
import com.alritro.zbcool.bean.HandsOnGear;
import com.alritro.zbcool.bean.Link;
import com.alritro.zbcool.presenter.HandsOnGearDetailPresenter;
import com.alritro.zbcool.vendor.BaseBirdmanRequest;
import com.alritro.zbcool.view.BaseActivity;
import com.alritro.zbcool.view.HandsOnGearDetailView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HandsOnGearDetailActivity extends BaseActivity implements HandsOnGearDetailView{
    private HandsOnGearDetailPresenter mHandsOnGearDetailPresenter;

    /**
     * Starts as the object read from the DETAIL extra and is replaced on each presenter callback;
     * every render reads its fields, so the activity needs that extra to be present.
     */
    private HandsOnGear mHandsOnGear;
    /**
     * Empty until the first presenter callback, so link lookups made before then find nothing.
     */
    private List<Link> mLinkList = new ArrayList<>();

    private Handler mCountDownHandler;
    /**
     * At most one timer runs: updateCountDownTimer cancels the old one before starting another,
     * and onDestroy cancels the last one so no tick writes to views of a destroyed activity.
     */
    private CountDownTimer mCountDownTimer;
    private HandOnGearDetailViewHolder mDetailVH;
    Button btn0;
    Button btn1;
    Button btn2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandsOnGearDetailPresenter = new HandsOnGearDetailPresenter(getActivity(), this);
        initView();
        initData();
        // Renders immediately from the intent data, so the screen is filled before the refresh
        // requested in onResume comes back.
        updateView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return to the screen, for example after coming back from
        // the apply screen, so user status and buttons reflect the latest data the presenter
        // delivers.
        updateData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCountDownTimer != null) mCountDownTimer.cancel();
    }

    private void initData(){
        mHandsOnGear = (HandsOnGear) getIntent().getSerializableExtra("com.obtalio.lib.sandflow.intent.extra.DETAIL");
    }

    private void initView() {
        setContentView(R.layout.activity_hands_on_gear_detail);

        initTitleBar();
        initHandOnGearDetailView();
        initBottomBar();
    }

    private void initTitleBar() {
        TextView tvTitle = $(R.id.title_bar_title_tv);
        tvTitle.setText("众测");
        $(R.id.title_bar_left_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initHandOnGearDetailView() {
        // Views are looked up once here and kept in the holder, so each re-render only sets
        // values.
        mDetailVH = new HandOnGearDetailViewHolder();

        mDetailVH.ivImage = $(R.id.image_iv);
        mDetailVH.tvName = $(R.id.name_tv);
        mDetailVH.tvStock = $(R.id.stock_tv);
        mDetailVH.tvPrice = $(R.id.price_tv);
        mDetailVH.tvConditions = $(R.id.conditions_tv);
        mDetailVH.tvHeadCount = $(R.id.headcount_tv);
        mDetailVH.tvApplyDeadline = $(R.id.apply_deadline_tv);
        mDetailVH.tvSubmitDeadline = $(R.id.submit_deadline_tv);
        mDetailVH.tvRemark = $(R.id.remark_tv);
        mDetailVH.tvCountDownTimer = $(R.id.count_down_timer_tv);
        mDetailVH.ivCountDownTimer = $(R.id.count_down_timer_iv);
        mDetailVH.count_down_timer_day_ll = $(R.id.count_down_timer_day_ll);
        mDetailVH.tvCountDownTimer_day = $(R.id.count_down_timer_day);
    }

    private void initBottomBar() {
        btn0 = $(R.id.btn_hands_on_gear_detail_0);
        btn1 = $(R.id.btn_hands_on_gear_detail_1);
        btn2 = $(R.id.btn_hands_on_gear_detail_2);


    }

    private void updateView(){
        updateHandOnGearDetailView();
        updateBottomView();
    }

    private void updateHandOnGearDetailView() {
        Birdman.load(new BaseBirdmanRequest(mHandsOnGear.cover, mDetailVH.ivImage));
        mDetailVH.tvName.setText(mHandsOnGear.name);
        mDetailVH.tvStock.setText("数量：" + mHandsOnGear.stock);
        mDetailVH.tvPrice.setText("市场价：￥" + mHandsOnGear.price);
        // A null or empty requirement prints as nothing; plain concatenation of a null field would
        // show the text null instead.
        mDetailVH.tvConditions.setText("申请条件：" + (TextUtils.isEmpty(mHandsOnGear.required)?"":mHandsOnGear.required));

        // Both deadline lines are written only when the application end date is present; otherwise
        // the views keep what they showed before.
        if (!TextUtils.isEmpty(mHandsOnGear.apply_ended_at)){
            mDetailVH.tvApplyDeadline.setText("申请截止日期：" + TimeUtils.getTime(mHandsOnGear.apply_ended_at));
            mDetailVH.tvSubmitDeadline.setText("报告截止日期：" + TimeUtils.getTime(mHandsOnGear.submit_ended_at));
        }

        // The head count is highlighted only while applications are open (status apply_began) and
        // is greyed in every other state.
        if (!(TextUtils.equals(mHandsOnGear.status, "apply_began"))){
            mDetailVH.tvHeadCount.setTextColor(getResources().getColor(R.color.gray_hint));
        } else {
            mDetailVH.tvHeadCount.setTextColor(getResources().getColor(R.color.count_down));
        }
        mDetailVH.tvHeadCount.setText(mHandsOnGear.applied_users + " ");
        mDetailVH.tvRemark.setText(mHandsOnGear.note);

        updateCountDownTimer();
    }

    private void updateCountDownTimer() {
        // Each render replaces the countdown of the previous one.
        if (mCountDownTimer != null) mCountDownTimer.cancel();
        // Outside apply_began no timer runs; the clock is greyed and fixed at 00:00:00.
        if (!(TextUtils.equals(mHandsOnGear.status, "apply_began"))){

            mDetailVH.ivCountDownTimer.setEnabled(false);
            mDetailVH.tvCountDownTimer.setTextColor(getResources().getColor(R.color.gray_hint));
            mDetailVH.tvCountDownTimer.setText("00:00:00");

        } else {

            mDetailVH.ivCountDownTimer.setEnabled(true);
            mDetailVH.tvCountDownTimer.setTextColor(getResources().getColor(R.color.count_down));
            Date apply_ended_at = TimeUtils.convertISO8601ToDate(mHandsOnGear.apply_ended_at);
            long ts0 = apply_ended_at.getTime();
            long ts = System.currentTimeMillis();
            // Milliseconds left until the application deadline; for example, a deadline 90,061,000
            // ms ahead (1 day, 1 h, 1 min, 1 s) starts a timer of that length ticking once per
            // second.
            long interval = ts0 - ts;

            mCountDownTimer = new CountDownTimer(interval, 1000) {
                // Reused on every tick and reset with setLength(0), so no new builder is made each
                // second.
                StringBuilder stringBuilder = new StringBuilder();
                public void onTick(long millisUntilFinished) {
                    String[] countDownTime = TimeUtils.getTimeDifStringArray(millisUntilFinished);
                    // Element 0 is the day part: when it is non-empty it goes into its own view
                    // and the day container is shown, otherwise the container is hidden. Elements
                    // 1 to 3 are joined with colons, so 05, 03 and 09 become 05:03:09.
                    if(countDownTime[0].length() > 0) mDetailVH.tvCountDownTimer_day.setText(countDownTime[0]);
                    mDetailVH.count_down_timer_day_ll.setVisibility(countDownTime[0].length() > 0 ? View.VISIBLE : View.GONE);
                    stringBuilder.setLength(0);
                    stringBuilder.append(countDownTime[1]);
                    stringBuilder.append(":");
                    stringBuilder.append(countDownTime[2]);
                    stringBuilder.append(":");
                    stringBuilder.append(countDownTime[3]);
                    mDetailVH.tvCountDownTimer.setText(stringBuilder.toString());
                }

                // Nothing happens at zero, so the clock keeps the last value written by onTick.
                public void onFinish() {

                }
            }.start();

        }
    }

    private void updateBottomView(){
        if (TextUtils.equals(mHandsOnGear.status, "apply_not_begin")) {//申请未开始
            // Each branch first re-enables all three buttons because the same buttons are reused
            // across renders and an earlier status may have disabled them; the branch then
            // disables what its state needs.
            btn0.setEnabled(true);
            btn1.setEnabled(true);
            btn2.setEnabled(true);
            btn0.setText("未开始");
            btn0.setEnabled(false);

        } else if (TextUtils.equals(mHandsOnGear.status, "apply_began")){//申请进行时

            btn0.setEnabled(true);
            btn1.setEnabled(true);
            btn2.setEnabled(true);
            // While applications are open, only the apply button and the product introduction
            // button stay visible.
            btn1.setVisibility(View.GONE);

            // user_status decides the apply button: not_applied makes it active and wires it to
            // the apply flow, applied shows it as done, and any other value shows the apply label
            // disabled.
            if (TextUtils.equals(mHandsOnGear.user_status, "not_applied")) {
                btn0.setText("立即申请");
                btn0.setEnabled(true);
                btn0.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        navigateToHandsOnApply(mHandsOnGear);
                    }
                });

            } else if (TextUtils.equals(mHandsOnGear.user_status, "applied")) {
                btn0.setText("已申请");
                btn0.setEnabled(false);

            } else {
                btn0.setText("立即申请");
                btn0.setEnabled(false);
            }

        } else if (TextUtils.equals(mHandsOnGear.status, "apply_ended")
                || TextUtils.equals(mHandsOnGear.status, "apply_result")
                || TextUtils.equals(mHandsOnGear.status, "submit_began")){//申请结束 //申请结果 //提交报告时间
            btn0.setEnabled(true);
            btn1.setEnabled(true);
            btn2.setEnabled(true);
            // Between the close of applications and the report deadline, btn0 is a disabled status
            // label and btn1 opens the list of trial users.
            btn0.setText("体验中");
            btn0.setEnabled(false);

            btn1.setVisibility(View.VISIBLE);
            btn1.setText("评测用户");
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateToUserListOfHandsOnGear();
                }
            });

        } else if (TextUtils.equals(mHandsOnGear.status, "submit_ended")) {//结束
            btn0.setEnabled(true);
            btn1.setEnabled(true);
            btn2.setEnabled(true);
            // After reports close, btn0 is active again and opens the report list found through
            // the articles link.
            btn0.setText("查看报告");
            btn0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateToHandsOnReviewList();
                }
            });

            btn1.setVisibility(View.VISIBLE);
            btn1.setText("评测用户");
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateToUserListOfHandsOnGear();
                }
            });

        } else {
            // An unrecognised status disables the whole bar; btn2 still gets its label and
            // listener below but stays disabled.
            btn0.setEnabled(false);
            btn1.setEnabled(false);
            btn2.setEnabled(false);
        }

        // Set in every state, so the introduction screen is reachable whenever the bar is enabled.
        btn2.setText("产品介绍");
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToHandsOnGearDescription(mHandsOnGear);
            }
        });

    }

    private void updateData() {
        mHandsOnGearDetailPresenter.getHandsOnGearDetail(mHandsOnGear);
    }

    private void updateDataMore() {}

    @Override
    public void onHandsOnGearDetailUpdate(HandsOnGear handsOnGear, List<Link> linkList) {
        // Replaces both the item and the links, then re-renders everything, including a fresh
        // countdown and new button listeners.
        mHandsOnGear = handsOnGear;
        mLinkList = linkList;
        updateView();
    }

    @Override
    public void navigateToHandsOnGearDescription(HandsOnGear handsOnGear) {
        // Logs a Umeng analytics event, then opens the introduction screen with the whole item
        // under the same DETAIL key this activity reads.
        MobclickAgent.onEvent(getActivity(), "handson_introduce_ente");
        Intent i = new Intent(getActivity(), HandsOnGearDescriptionActivity.class);
        i.putExtra("com.obtalio.lib.sandflow.intent.extra.DETAIL", handsOnGear);
        startActivity(i);
    }

    @Override
    public void navigateToHandsOnApply(HandsOnGear handsOnGear) {
        // Nothing opens unless SignAnt.isLoginAndShowDialog returns true.
        if(!SignAnt.isLoginAndShowDialog(this)) return;//未登录

        // Opens the apply screen for each link whose rel is requirements, passing its href under
        // the HREF extra; with no such link, nothing opens.
        for (Link link: mLinkList) {
            if(TextUtils.equals(link.rel, "requirements")){
                MobclickAgent.onEvent(getActivity(), "handson_apply_enter");
                Intent i = new Intent(getActivity(), HandsOnApplyActivity.class);
                i.putExtra("com.obtalio.lib.sandflow.intent.extra.HREF", link.href);
                startActivity(i);
            }
        }

    }

    @Override
    public void navigateToUserListOfHandsOnGear(HandsOnGear handsOnGear) {

    }

    @Override
    public void navigateToUserListOfHandsOnGear(String href) {
        MobclickAgent.onEvent(getActivity(), "handson_user_enter");
        Intent i = new Intent(getActivity(), UserListOfHandOnGearActivity.class);
        i.putExtra("com.obtalio.lib.sandflow.intent.extra.HREF", href);
        startActivity(i);
    }

    public void navigateToUserListOfHandsOnGear(){
        // Uses the first link with rel apply_users and stops there; without one, the tap does
        // nothing.
        for (Link link: mLinkList) {
            if(TextUtils.equals(link.rel, "apply_users")){
                navigateToUserListOfHandsOnGear(link.href);
                break;
            }
        }
    }

    @Override
    public void navigateToHandsOnReviewList(HandsOnGear handsOnGear) {

    }

    @Override
    public void navigateToHandsOnReviewList(String href) {
        MobclickAgent.onEvent(getActivity(), "handson_report_enter");
        Intent i = new Intent(getActivity(), HandsOnReviewListActivity.class);
        i.putExtra("com.obtalio.lib.sandflow.intent.extra.HREF", href);
        startActivity(i);
    }

    public void navigateToHandsOnReviewList(){
        // Same lookup for rel articles, handing the first match's href to the report list screen.
        for (Link link: mLinkList) {
            if(TextUtils.equals(link.rel, "articles")){
                navigateToHandsOnReviewList(link.href);
                break;
            }
        }
    }

    /**
     * Plain field holder whose views are assigned once in initHandOnGearDetailView and read by
     * every render.
     */
    private class HandOnGearDetailViewHolder{
        ImageView ivImage;
        TextView tvName;
        TextView tvStock;
        TextView tvPrice;
        TextView tvConditions;
        TextView tvHeadCount;
        TextView tvApplyDeadline;
        TextView tvSubmitDeadline;
        TextView tvRemark;
        TextView tvCountDownTimer;
        TextView tvCountDownTimer_day;
        ImageView ivCountDownTimer;
        View count_down_timer_day_ll;
    }
}
