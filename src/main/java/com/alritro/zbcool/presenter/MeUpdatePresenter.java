/*
 * Edits the signed-in user's profile through PUT requests to /users/me and reports the outcome to
 * a MeUpdateView. putMe and putAvatarToNet place the changed fields and the encoded token in the
 * query string, while putPassword sends the passwords as form data with the token added by
 * UrlUtils. Each outcome is judged only by HTTP status 200, and on success the view gets the
 * submitted User, null, or a User holding just the new avatar. getCityList is a synchronous lookup
 * in the bundled city plist and touches no network.
 */
package com.alritro.zbcool.presenter;

import android.content.Context;

import com.obtalio.lib.airport.Airport;
import com.obtalio.lib.airport.ApCallback;
import com.obtalio.lib.airport.ApRequest;
import com.obtalio.lib.airport.ApResponse;
import com.alritro.machao.common.util.NetUtils;
import com.alritro.machao.common.util.XmlParser;
import com.alritro.zbcool.R;
import com.alritro.zbcool.app.SignAnt;
import com.alritro.zbcool.bean.User;
import com.alritro.zbcool.util.UrlUtils;
import com.alritro.zbcool.vendor.BaseApRequest;
import com.alritro.zbcool.vendor.ZBCoolApi;
import com.alritro.zbcool.view.MeUpdateView;

import java.util.HashMap;
import java.util.Map;

public class MeUpdatePresenter {
    private Context mContext;
    private MeUpdateView mView;

    public MeUpdatePresenter(Context mContext, MeUpdateView mView) {
        this.mContext = mContext;
        this.mView = mView;
    }

    /**
     * Returns the raw Map parsed from the R.xml.city resource.
     */
    public Map getCityList() {
        return XmlParser.parsePlist(mContext, R.xml.city);
    }

    /**
     * user is final so the callback can hand the same object to onUpdateSuccess; the server's
     * reply body is never read.
     */
    public void putMe(final User user) {
        String url = ZBCoolApi.getHost() + "/users/me";

        url += "?token=" + NetUtils.urlEncodeStr(SignAnt.getInstance(mContext).getToken());
        url += "&screen_name=" + NetUtils.urlEncodeStr(user.screen_name);
        url += "&description=" + NetUtils.urlEncodeStr(user.description);
        url += "&sex=" + user.sex;
        url += "&birthday=" + user.birthday;
        url += "&city=" + NetUtils.urlEncodeStr(user.city);

        ApRequest apReq = new BaseApRequest();
        apReq.setUrl(url);
        apReq.setMethod(ApRequest.HTTP_METHOD.PUT);
        Airport.sendAsync(apReq, new ApCallback() {
            @Override
            public void onResponse(ApRequest request, ApResponse response) {
                // Any status other than exactly 200, including other 2xx codes, is reported as a
                // failure.
                if (response.getStatusCode() != 200) {
                    mView.onUpdateFail();
                } else {
                    mView.onUpdateSuccess(user);
                }
            }
        });
    }

    public void putPassword(final String passwordOld, final String passwordNew) {
        String url = ZBCoolApi.getHost() + "/users/me";

        Map<String, String> map = new HashMap<>();
        map.put("old_password", passwordOld);
        map.put("new_password", passwordNew);
        ApRequest apReq = new BaseApRequest();
        apReq.setUrl(UrlUtils.updateHrefWithToken(mContext, url));
        // The passwords travel as form data instead of in the query string used by the other
        // updates.
        apReq.setFormData(map);
        apReq.setMethod(ApRequest.HTTP_METHOD.PUT);
        Airport.sendAsync(apReq, new ApCallback() {
            @Override
            public void onResponse(ApRequest request, ApResponse response) {
                if (response.getStatusCode() != 200) {
                    mView.onUpdateFail();
                } else {
                    // null is passed because this update changes no profile fields the view would
                    // show.
                    mView.onUpdateSuccess(null);
                }
            }
        });

    }

    public void putAvatarToNet(final String avatarUrl) {
        String url = ZBCoolApi.getHost() + "/users/me";

        url += "?token=" + NetUtils.urlEncodeStr(SignAnt.getInstance(mContext).getToken());
        url += "&avatar=" + NetUtils.urlEncodeStr(avatarUrl);

        ApRequest apReq = new BaseApRequest();
        apReq.setUrl(url);
        apReq.setMethod(ApRequest.HTTP_METHOD.PUT);
        Airport.sendAsync(apReq, new ApCallback() {
            @Override
            public void onResponse(ApRequest request, ApResponse response) {
                if (response.getStatusCode() != 200) {
                    mView.onUpdateFail();
                } else {
                    // Only avatar is set on this new User, so the view should read just that field
                    // from it.
                    User user = new User();
                    user.avatar = avatarUrl;
                    mView.onUpdateSuccess(user);
                }
            }
        });
    }
}
