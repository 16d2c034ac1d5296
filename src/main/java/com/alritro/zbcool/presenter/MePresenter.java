/*
 * Loads the signed-in user's profile and performs the daily check, reporting both to a MeView.
 * getMe builds the /users/me address with the token and hands it to getMeFromNet, which stores
 * each successful reply in AppCache under "key_user" and falls back to that cached JSON when the
 * reply is unsuccessful or the request fails. dailyCheck POSTs with the token as a query
 * parameter, reports the returned User on success, and shows any "message" field of the reply as a
 * short toast.
 */
package com.alritro.zbcool.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obtalio.lib.airport.Airport;
import com.obtalio.lib.airport.ApCallback;
import com.obtalio.lib.airport.ApRequest;
import com.obtalio.lib.airport.ApResponse;
import com.google.gson.Gson;
import com.alritro.machao.common.util.NetUtils;
import com.alritro.machao.common.util.ToastUtils;
import com.alritro.zbcool.app.AppCache;
import com.alritro.zbcool.app.SignAnt;
import com.alritro.zbcool.bean.User;
import com.alritro.zbcool.util.JsonParser;
import com.alritro.zbcool.util.UrlUtils;
import com.alritro.zbcool.vendor.BaseApRequest;
import com.alritro.zbcool.vendor.ZBCoolApi;
import com.alritro.zbcool.view.MeView;

import org.json.JSONException;
import org.json.JSONObject;

public class MePresenter {
    private Context mContext;
    private MeView mView;

    public MePresenter(Context context, MeView mView) {
        mContext = context;
        this.mView = mView;
    }

    public void getMe() {
        String url = ZBCoolApi.getHost() + "/users/me";
        getMeFromNet(UrlUtils.updateHrefWithToken(mContext, url));
    }

    /**
     * The flag passed to onMeUpdate tells the view whether the user came fresh from the server
     * (true) or from the cache (false).
     */
    public void getMeFromNet(String url) {
        ApRequest apReq = new BaseApRequest();
        apReq.setUrl(url);
        Airport.sendAsync(apReq, new ApCallback() {
            @Override
            public void onResponse(ApRequest request, ApResponse response) {
                String respStr = new String(response.getBody());

                boolean successful = response.isSuccessful();

                if (successful) {//存入缓存
                    AppCache.putCache("key_user", respStr);
                } else {//从缓存中拿
                    respStr = AppCache.getCache("key_user");
                }

                // On the fallback path the user is parsed from the last cached reply, so it may be
                // an older profile.
                User user = JsonParser.toObject(respStr, User.class);
                mView.onMeUpdate(successful, user);
            }

            @Override
            public void onFailure(ApRequest request, Exception exception) {
                super.onFailure(request, exception);

                //用缓存
                String userJson = AppCache.getCache("key_user");
                User u = JsonParser.toObject(userJson, User.class);
                // A failed request takes the same cache path as an unsuccessful reply and is
                // likewise reported with false.
                mView.onMeUpdate(false, u);
            }
        });
    }

    /**
     * checkUrl must carry no query string yet, since "?token=" is appended directly; for example
     * ".../check" becomes ".../check?token=" plus the encoded token.
     */
    public void dailyCheck(String checkUrl) {
        StringBuilder stringBuilder = new StringBuilder(checkUrl);
        stringBuilder.append("?token=").append(NetUtils.urlEncodeStr(SignAnt.getInstance(mContext).getToken()));

        ApRequest apRequest = new BaseApRequest();
        apRequest.setUrl(stringBuilder.toString());
        apRequest.setMethod(ApRequest.HTTP_METHOD.POST);

        Airport.sendAsync(apRequest, new ApCallback() {
            @Override
            public void onResponse(ApRequest request, ApResponse response) {
                String respStr = new String(response.getBody());
                Log.e("MARR", "data resStr:  " + respStr);
                // Only a successful reply is parsed into a User for onSigned, while the message
                // toast below runs for every reply.
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    User user = gson.fromJson(respStr, User.class);
                    mView.onSigned(user);
                }

                String message = null;
                try {
                    // getString throws when "message" is missing, which skips the toast.
                    message = new JSONObject(respStr).getString("message");
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.showShort(mContext, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }
}
