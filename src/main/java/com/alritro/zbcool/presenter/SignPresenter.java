/*
 * Handles email sign-in, sign-up and third-party sign-in, and reports the outcome to a SignView.
 * signIn and signUp POST a JSON body of the form fields. signInBySina and signInByWechat first get
 * an access token through Belt's auth flow, then signinByThirdPlatform sends it to the server with
 * a GET. All signIn and signUp responses, and successful third-party responses, end in
 * handleSignInResponse. On status 200 it stores the token and user id in SignAnt, binds the push
 * alias from that stored id, and then tells the view.
 */
package com.alritro.zbcool.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.obtalio.lib.airport.Airport;
import com.obtalio.lib.airport.ApCallback;
import com.obtalio.lib.airport.ApRequest;
import com.obtalio.lib.airport.ApResponse;
import com.google.gson.Gson;
import com.alritro.belt.AuthCallback;
import com.alritro.belt.Belt;
import com.alritro.zbcool.app.SignAnt;
import com.alritro.zbcool.vendor.BaseApRequest;
import com.alritro.zbcool.vendor.ZBCoolApi;
import com.alritro.zbcool.view.SignView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SignPresenter {
    private SignView mView;
    private Activity mActivity;

    public SignPresenter(Activity context,SignView view){
        this.mActivity=context;
        this.mView=view;
    }

    public void signIn(String email,String password){
        String url= ZBCoolApi.getHost()+ "/signin";
        Map<String,String> map = new HashMap<>();
        map.put("email", email);
        map.put("password",password);
        String body = new Gson().toJson(map);
        ApRequest apReq = new BaseApRequest();
        apReq.setUrl(url);
        apReq.setMethod(ApRequest.HTTP_METHOD.POST);
        apReq.setBody(body.getBytes());
        Airport.sendAsync(apReq, new ApCallback() {
            @Override
            public void onResponse(ApRequest request, ApResponse response) {
                String respStr = new String(response.getBody());
                // Every status code, including errors, is passed on; handleSignInResponse tells
                // success from failure by the code.
                handleSignInResponse(response.getStatusCode(), respStr);
            }
        });
    }

    public void signUp(String email,String password,String name){
        String url= ZBCoolApi.getHost()+ "/signup";
        Map<String,String> map = new HashMap<>();
        map.put("email", email);
        map.put("password",password);
        map.put("name",name);
        // Same request shape as signIn plus a "name" field, sent to /signup instead.
        String body = new Gson().toJson(map);
        ApRequest apReq = new BaseApRequest();
        apReq.setUrl(url);
        apReq.setMethod(ApRequest.HTTP_METHOD.POST);
        apReq.setBody(body.getBytes());
        Airport.sendAsync(apReq, new ApCallback() {
            @Override
            public void onResponse(ApRequest request, ApResponse response) {
                String respStr = new String(response.getBody());
                // A sign-up response is handled exactly like a sign-in: on 200 the returned token
                // and id are stored and onSignIn(true, ...) is called.
                handleSignInResponse(response.getStatusCode(), respStr);
            }
        });
    }

    public void signOut(){

    }

    public void signInBySina(){
        Belt.getInstance().auth(mActivity, Belt.SNS.WEIBO, new AuthCallback() {
            @Override
            public void onComplete(Bundle bundle) {
                // A null bundle ends the flow silently; the view is not told.
                if (bundle!=null){
                    // Passes the "uid" value in the uid slot and null for openid; only the uid is
                    // used for WEIBO.
                    signinByThirdPlatform(Belt.SNS.WEIBO, bundle.getString("access_token"), bundle.getString("uid"), null);
                }
            }

            @Override
            public void onException() {

            }
        });
    }

    public void signInByWechat(){
        Belt.getInstance().auth(mActivity, Belt.SNS.WECHAT_CIRCLE, new AuthCallback() {
            @Override
            public void onComplete(Bundle bundle) {
                if (bundle!=null){
                    // Passes the "openid" value in the openid slot and null for uid;
                    // signinByThirdPlatform sends it as the uid query parameter.
                    signinByThirdPlatform(Belt.SNS.WECHAT_CIRCLE,bundle.getString("access_token"),null,bundle.getString("openid"));
                }
            }

            @Override
            public void onException() {

            }
        });
    }

    private void signinByThirdPlatform(Belt.SNS shareMedia, String access_token,String uid,String openid) {
        StringBuilder stringBuilder = new StringBuilder( ZBCoolApi.getHost());
        // The platform picks the callback path. WEIBO with uid 123 and token abc gives host +
        // "/auth/weibo/callback?uid=123&access_token=abc". Either WECHAT value gives host +
        // "/auth/weixin/callback?uid=<openid>&access_token=...".
        switch (shareMedia){
            case WEIBO:
                stringBuilder.append("/auth/weibo/callback");
                stringBuilder.append("?uid=");
                stringBuilder.append(uid);
                break;
            case WECHAT_SESSION:
            case WECHAT_CIRCLE:
                stringBuilder.append("/auth/weixin/callback");
                stringBuilder.append("?uid=");
                stringBuilder.append(openid);
                break;
            default:
                break;
        }
        stringBuilder.append("&");
        stringBuilder.append("access_token=");
        stringBuilder.append(access_token);
        final String url = stringBuilder.toString();

        ApRequest apReq = new BaseApRequest();
        apReq.setUrl(url);
        Log.e("MARR","微博或者微信登录："+shareMedia);
        apReq.setMethod(ApRequest.HTTP_METHOD.GET);
        Airport.sendAsync(apReq, new ApCallback() {
            @Override
            public void onResponse(ApRequest request, ApResponse response) {
                // Unlike signIn and signUp, a non-success status here never reaches
                // handleSignInResponse or the view; the user only sees a Toast.
                if(response.isSuccessful()){
                    String respStr = new String(response.getBody());
                    handleSignInResponse(response.getStatusCode(), respStr);
                }else{
                    Toast.makeText(mActivity,"登录失败",Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Interprets the body of every sign-in style response by status code. The body is parsed
     * before the switch, so a non-JSON body lands in the JSONException branch whatever the code
     * was.
     */
    private void handleSignInResponse(int responseCode, String responseStr) {
        Log.e("MARR", "sign in responseCode:  " + responseCode);

        try {
            JSONObject jo = new JSONObject(responseStr);
            switch (responseCode){
                case 200:
                    // the server sends the user id either as "id" or as "user_id"
                    String user_id=jo.optString("id");
                    // An empty string from optString means "id" was absent, so the fallback key is
                    // tried.
                    if(TextUtils.isEmpty(user_id)){
                        user_id=jo.optString("user_id");
                    }
                    // Must run before jPushBind, which reads the id back from SignAnt to use as
                    // the push alias.
                    SignAnt.getInstance(mActivity).setUser(jo.optString("token"), user_id);
                    jPushBind();
                    // On success the second argument is the token; on failure it is the server's
                    // message.
                    mView.onSignIn(true, jo.optString("token"));
                    break;
                case 400:
                case 401:
                default:
                    // 400, 401 and any other non-200 code all report failure with the server's
                    // "message" field, which is an empty string if absent.
                    mView.onSignIn(false, jo.optString("message"));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mView.onSignIn(false, "登录失败");
        } catch (NullPointerException e){
            // Only logged: on this path the view receives no onSignIn call.
            e.printStackTrace();
        }
    }

    /**
     * Registers the signed-in user's id, read from SignAnt, as the JPush alias with no tags; the
     * result callback ignores the outcome.
     */
    private void jPushBind(){
        JPushInterface.setAliasAndTags(mActivity, SignAnt.getInstance(mActivity).getId(), null, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
            }
        });
    }
}
