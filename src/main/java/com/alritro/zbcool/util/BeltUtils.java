/*
 * Presents a bottom share picker, tailors the shared text for the chosen platform and hands it to
 * the Belt share SDK, then reports successful shares to the app server. Control runs from share
 * with a post_id, to share with a callback, to openShare, whose popup click calls back into
 * ItemClickListener.onShare. That handler edits the ShareContent and calls Belt.share, and Belt's
 * onSuccess then triggers sendShareCount. ShareAdapter supplies the grid cells and tags each one
 * with its SNS value, which the click handler reads back.
 */
package com.alritro.zbcool.util;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.obtalio.lib.airport.Airport;
import com.obtalio.lib.airport.ApCallback;
import com.obtalio.lib.airport.ApRequest;
import com.obtalio.lib.airport.ApResponse;
import com.alritro.belt.Belt;
import com.alritro.belt.Belt.SNS;
import com.alritro.belt.ShareCallBack;
import com.alritro.belt.model.ShareContent;
import com.alritro.machao.common.util.NetUtils;
import com.alritro.zbcool.R;
import com.alritro.zbcool.app.SignAnt;
import com.alritro.zbcool.vendor.ZBCoolApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeltUtils {

    /**
     * Title fragments for each content kind and platform; in share(...) the WEIBO ones prefix the
     * share text, and the WECHAT_CIRCLE ones are added after the share text to form the title.
     */
    public static final String SHARE_TITLE_REVIEW_FOR_WECHAT_CIRCLE = "-装备酷测评报告:";
    public static final String SHARE_TITLE_REVIEW_FOR_WEIBO = "来自#装备酷#的测评报告:";
    public static final String SHARE_TITLE_REVIEW_FOR_WECHAT = "来自装备酷的测评报告";
    public static final String SHARE_TITLE_NEWS_FOR_WECHAT_CIRCLE = "-装备酷资讯";
    public static final String SHARE_TITLE_NEWS_FOR_WEIBO = "来自#装备酷#的资讯:";
    public static final String SHARE_TITLE_NEWS_FOR_WECHAT = "来自装备酷的资讯";
    public static final String SHARE_TITLE_BOARD_FOR_WECHAT_CIRCLE = "-装备酷帖子";
    public static final String SHARE_TITLE_BOARD_FOR_WEIBO = "来自#装备酷#的帖子:";
    public static final String SHARE_TITLE_BOARD_FOR_WECHAT = "来自装备酷的帖子";

    /**
     * Kind of content being shared; shareParam is the value sent as the type form field by
     * sendShareCount, so NEWS reports as review, Gear as product and BOARD as blog.
     */
    public enum ShareSource {
        NEWS("review"), Gear("product"), BOARD("blog");

        public String shareParam;

        ShareSource(String shareParam) {
            this.shareParam = shareParam;
        }
    }


    /**
     * Belt分享回到接口。
     * 每次分享回调后向自己的服务器发送数据
     */
    public static void sendShareCount(final Activity activity, final Belt.SNS platform, final ShareSource type, String post_id) {
        // 构造请求
        ApRequest req = new ApRequest();
        // Posts to the host plus /count_share, with the session token URL-encoded in the query
        // string and platform, type and post_id as form fields; for example, sharing a BOARD post
        // to WEIBO sends WEIBO's shareParam as platform and blog as type.
        req.setMethod(ApRequest.HTTP_METHOD.POST);
        StringBuilder stringBuilder = new StringBuilder(ZBCoolApi.getHost());
        stringBuilder.append("/count_share");
        stringBuilder.append("?token=");
        stringBuilder.append(NetUtils.urlEncodeStr(SignAnt.getInstance(activity).getToken()));
        req.setUrl(stringBuilder.toString());

        Map<String, String> map = new HashMap<>();
        map.put("platform", platform.shareParam);
        map.put("type", type.shareParam);
        map.put("post_id", post_id);
        req.setFormData(map);

        // 发送请求
        Airport.sendAsync(req, new ApCallback() {

            @Override
            public void onResponse(ApRequest request, ApResponse response) {
                String resStr = new String(response.getBody());
                Log.e("MARR", "getStatusCode = " + response.getStatusCode() + ",data resStr:  " + resStr);
            }
        });
    }


    /**
     * 上传分享数量到自己的服务器
     */
    public static void share(final Activity activity, final ShareSource shareSource, ShareContent shareContent, final String post_id) {
        // Only onSuccess reports the share; failures and cancellations are logged and nothing is
        // sent to the server.
        ShareCallBack shareCallback = new ShareCallBack() {

            @Override
            public void onSuccess(Belt.SNS sns) {
                Log.e("", "shareCallback onSuccess = " + sns.name);
                sendShareCount(activity, sns, shareSource, post_id);
            }

            @Override
            public void onFail() {
                Log.e("", "shareCallback onFail");
            }

            @Override
            public void onCancel() {
                Log.e("", "shareCallback onCancel");
            }
        };
        // Delegates to the callback overload, so the count is sent only after the user has picked
        // a platform and the Belt share has succeeded.
        share(activity, shareSource, shareContent, shareCallback);
    }

    /**
     * Opens the picker and, once a platform is tapped, rewrites shareContent in place before
     * sharing; because the object is mutated, passing the same ShareContent to a second share
     * would prefix its text or title again.
     */
    public static void share(final Activity activity, final ShareSource shareSource, final ShareContent shareContent, final ShareCallBack shareCallBack) {

        openShare(activity, new ItemClickListener() {

            @Override
            public void onShare(SNS sns) {
                // Stays empty for sources not matched below, so the text or title then gets no
                // extra fragment.
                String headTag = "";
                switch (sns) {
                    case WEIBO:
                        switch (shareSource) {
                            case NEWS:
                                headTag = SHARE_TITLE_NEWS_FOR_WEIBO;
                                break;
                            case Gear:
                                headTag = SHARE_TITLE_REVIEW_FOR_WEIBO;
                                break;
                            case BOARD:
                                headTag = SHARE_TITLE_BOARD_FOR_WEIBO;
                                break;
                            default:
                                break;
                        }
                        // Weibo gets a single text body made of the prefix, the text, then the
                        // target URL when that is non-empty; for example, NEWS with text T and URL
                        // U becomes SHARE_TITLE_NEWS_FOR_WEIBO + T + U.
                        StringBuilder stringBuilder = new StringBuilder(headTag);
                        stringBuilder.append(shareContent.getShareTextContent());
                        if (!TextUtils.isEmpty(shareContent.getShareTargetUrl())) {
                            stringBuilder.append(shareContent.getShareTargetUrl());
                        }
                        shareContent.setShareTextContent(stringBuilder.toString());
                        break;
                    // Each branch here shares and returns on its own, so the shared Belt call at
                    // the end of onShare is skipped for this platform.
                    case QZONE:
                        switch (shareSource) {
                            case NEWS:
                                headTag = SHARE_TITLE_NEWS_FOR_WECHAT_CIRCLE;
                                shareContent.setShareTextTitle(shareContent.getShareTextTitle() + headTag);
                                Belt.getInstance().share(activity, shareContent, sns, shareCallBack);
                                return;
                            case Gear:
                                headTag = SHARE_TITLE_REVIEW_FOR_WECHAT_CIRCLE;
                                shareContent.setShareTextTitle(shareContent.getShareTextTitle() + headTag);
                                Belt.getInstance().share(activity, shareContent, sns, shareCallBack);
                                return;
                            case BOARD:
                                headTag = SHARE_TITLE_BOARD_FOR_WECHAT;
                                shareContent.setShareTextTitle(headTag);
                                Belt.getInstance().share(activity, shareContent, sns, shareCallBack);
                                return;
                            default:
                                Belt.getInstance().share(activity, shareContent, sns, shareCallBack);
                                return;
                        }
                    case WECHAT_CIRCLE:
                        switch (shareSource) {
                            case NEWS:
                                headTag = SHARE_TITLE_NEWS_FOR_WECHAT_CIRCLE;
                                break;
                            case Gear:
                                headTag = SHARE_TITLE_REVIEW_FOR_WECHAT_CIRCLE;
                                break;
                            case BOARD:
                                headTag = SHARE_TITLE_BOARD_FOR_WECHAT_CIRCLE;
                                break;
                            default:
                                break;
                        }
                        shareContent.setShareTextTitle(shareContent.getShareTextContent() + headTag);
                        break;
                    default:
                        break;
                }
                // Reached by WEIBO, WECHAT_CIRCLE and any other platform, such as WECHAT_SESSION,
                // whose content is shared unchanged.
                Belt.getInstance().share(activity, shareContent, sns, shareCallBack);
            }
        });

    }

    /**
     * Receives the platform the user tapped in the popup shown by openShare.
     */
    public interface ItemClickListener {
        void onShare(SNS sns);
    }

    /**
     * Builds a full-width popup holding a four-column grid of WEIBO, WECHAT_SESSION and
     * WECHAT_CIRCLE and shows it at the bottom of the activity.
     */
    public static void openShare(final Activity context, final ItemClickListener itemClickListener) {
        final View view = LayoutInflater.from(context).inflate(R.layout.belt_pop_share, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.share_rv);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        final PopupWindow popupWindow = new PopupWindow(context);
        List<SNS> data = new ArrayList<>();
        data.add(SNS.WEIBO);
        data.add(SNS.WECHAT_SESSION);
        data.add(SNS.WECHAT_CIRCLE);

        int count = data.size();
        // Rounds the row count up to whole rows of four: 3 platforms give (3-1)/4+1 = 1 row and 5
        // would give 2; the popup height is then rows times share_item_height.
        int row = (count - 1) / 4 + 1;
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses the popup before calling back, and reads the SNS from the tag that
                // ShareAdapter.onBindViewHolder put on the clicked cell.
                popupWindow.dismiss();
                itemClickListener.onShare((SNS) v.getTag());
            }
        };
        ShareAdapter adapter = new ShareAdapter(data, clickListener);
        recyclerView.setAdapter(adapter);
        WindowManager m = context.getWindowManager();
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        float itemHeight = context.getResources().getDimension(R.dimen.share_item_height);
        Log.e("itemHeight", "itemHeight=" + itemHeight);
        popupWindow.setWidth(d.getWidth());
        popupWindow.setHeight((int) (row * itemHeight));
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        // A background drawable is set together with focusable so that touches outside the popup
        // and the back key can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        View decorView = context.getWindow().getDecorView();
        // Anchored on the decor view's first child with BOTTOM gravity and zero offsets, so the
        // popup sits along the bottom edge of the window.
        popupWindow.showAtLocation(((ViewGroup) decorView).getChildAt(0), Gravity.BOTTOM, 0, 0);
    }
}
