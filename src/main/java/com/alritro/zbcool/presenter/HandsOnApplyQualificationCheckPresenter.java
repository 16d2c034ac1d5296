/*
 * Gets a list of verification requirements and related links with the signed-in user's token, and
 * sends a POST whose outcome goes to the view as a boolean. Both network methods add the token the
 * same way: the URL-encoded token from SignAnt is appended after "?token=". The server's answers
 * reach the view only through the two view callbacks. A helper also looks through a user's links
 * for one marked "experience".
 */
package com.alritro.zbcool.presenter;

import android.content.Context;
import android.util.Log;

import com.obtalio.lib.airport.Airport;
import com.obtalio.lib.airport.ApCallback;
import com.obtalio.lib.airport.ApRequest;
import com.obtalio.lib.airport.ApResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alritro.machao.common.util.NetUtils;
import com.alritro.machao.common.util.ToastUtils;
import com.alritro.zbcool.app.SignAnt;
import com.alritro.zbcool.bean.ApplyDetail;
import com.alritro.zbcool.bean.Link;
import com.alritro.zbcool.bean.User;
import com.alritro.zbcool.bean.VerifiedRequire;
import com.alritro.zbcool.vendor.BaseApRequest;
import com.alritro.zbcool.view.HandsOnApplyQualificationCheckView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HandsOnApplyQualificationCheckPresenter {
    private Context context;
    private HandsOnApplyQualificationCheckView checkView;

    public HandsOnApplyQualificationCheckPresenter(Context context, HandsOnApplyQualificationCheckView checkView) {
        this.context = context;
        this.checkView = checkView;
    }

    /**
     * Walks user.links in order and stops at the first link whose rel is "experience". user.links
     * must not be null.
     */
    public void updateFromNet(User user) {
        for (int i = 0; i<user.links.size() ; i++ ) {
            Link link = user.links.get(i);
            // Calling equals on the literal means a link with a null rel is skipped and does not
            // throw.
            if ("experience".equals(link.rel)) {
                String href = link.href;
                break;
            }
        }
    }

    public void getVerifiedRequireInfo(String url) {
        getHandsOnApplyQualificationCheckInfoListFromNet(url);
    }

    public void getHandsOnApplyQualificationCheckInfoListFromNet(String url) {
        // The token is joined with "?", so the URL passed in must not already have a query string.
        // For example, "…/req" becomes "…/req?token=" followed by the encoded token.
        StringBuffer buffer = new StringBuffer(url);
        buffer.append("?token=");
        buffer.append(NetUtils.urlEncodeStr(SignAnt.getInstance(context).getToken()));
        String newUrl = buffer.toString();

        ApRequest apRequest = new BaseApRequest();
        apRequest.setUrl(newUrl);
        Airport.sendAsync(apRequest, new ApCallback(){

            @Override
            public void onResponse(ApRequest request, ApResponse response) {
                String json = new String(response.getBody());
                Log.e("",json);
                // Both start as empty strings, so if the body fails to parse, Gson gets "" and
                // returns null for both lists.
                String vrJson = "";
                String linksJson = "";
                try {
                    JSONObject object = new JSONObject(json);
                    vrJson = object.optString("requirements");
                    linksJson = object.optString("links");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Gson gson = new Gson();
                List<VerifiedRequire> verifiedRequires = gson.fromJson(vrJson,new TypeToken<List<VerifiedRequire>>(){}.getType());
                List<Link> links = gson.fromJson(linksJson, new TypeToken<List<Link>>() {
                }.getType());
                // The view receives both lists together, and either one may be null when the key
                // is missing or the JSON is bad.
                checkView.onHandsOnApplyQualificationCheckInfo(verifiedRequires,links);
            }

            @Override
            public void onFailure(ApRequest request, Exception e) {
                // The base failure handling runs before a long toast reports that the request
                // failed. This is the only callback in the file that handles failure.
                super.onFailure(request, e);
                ToastUtils.showLong(context,"请求数据失败！");
            }
        });
    }

    public void postVerifiedRequire(ApplyDetail applyDetail) {
    }

    /**
     * Sends a POST whose only data is the token in the query string, built the same way as in the
     * fetch above.
     */
    public void postVerifiedRequire2Net(String url) {
        StringBuffer buffer = new StringBuffer(url);
        buffer.append("?token=");
        buffer.append(NetUtils.urlEncodeStr(SignAnt.getInstance(context).getToken()));
        String newUrl = buffer.toString();

        ApRequest apRequest = new BaseApRequest();
        apRequest.setUrl(newUrl);
        apRequest.setMethod(ApRequest.HTTP_METHOD.POST);

        Airport.sendAsync(apRequest, new ApCallback(){

            @Override
            public void onResponse(ApRequest request, ApResponse response) {
                String json = new String(response.getBody());
                Log.e("",json);
                // The view gets response.isSuccessful() as a flag, and the body is only logged.
                checkView.onCommitSuccess(response.isSuccessful());
            }
        });
    }
}
