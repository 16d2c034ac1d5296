/*
 * Uploads local image files to Upyun storage in the background, one after another. For each path
 * it asks the app server's /storage endpoint for upload settings, namely host, path, headers and
 * final URL, based on the file's length and MD5. It then PUTs the file there with those headers.
 * Each file's result goes to onItemComplete as soon as it finishes, and the overall result goes to
 * onComplete once all files are done.
 */
package com.alritro.zbcool.util;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.obtalio.lib.airport.Airport;
import com.obtalio.lib.airport.ApHeaders;
import com.obtalio.lib.airport.ApRequest;
import com.obtalio.lib.airport.ApResponse;
import com.google.gson.Gson;
import com.alritro.machao.common.util.FileUtils;
import com.alritro.zbcool.bean.Upyun;
import com.alritro.zbcool.vendor.BaseApRequest;
import com.alritro.zbcool.vendor.ZBCoolApi;

import java.io.File;
import java.util.Map;

public class UpyunUtil {

    /**
     * onItemComplete runs on the AsyncTask's background thread once per input index; onComplete
     * runs on the main thread after the last item.
     */
    public interface OnUploadToUpyunCallBack {
        void onComplete(boolean isAllSuccess);

        void onItemComplete(boolean isItemSuccess, int index, String uploadUrl);
    }

    /**
     * 每次上传素材图片都需要去取，然后上传。不缓存
     */
    public static void putASyncImage2Upyun(String[] imagePathList, final OnUploadToUpyunCallBack onUploadToUpyunCallBack) {
        AsyncTask<String, Void, Boolean> asyncTask = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... imagePathList) {
                // A null or empty array reports onComplete(false) with no item callbacks.
                if (imagePathList == null || imagePathList.length == 0) {
                    return false;
                }
                boolean isUploadSuccess = true;
                for (int i = 0; i < imagePathList.length; i++) {
                    String imagePath = imagePathList[i];
                    String imageUrl = null;
                    boolean isItemSuccess = false;
                    // An empty path still triggers an onItemComplete(false, i, null) call but does
                    // not clear the overall result; for example, paths a, an empty one and b,
                    // where a succeeds and b fails, give (true, 0, a's URL), (false, 1, null),
                    // (false, 2, null), then onComplete(false).
                    if (!TextUtils.isEmpty(imagePath)) {
                        Upyun upyun = getSyncUpyunSettingFromNet(imagePath);
                        if (upyun != null && putSyncImage2Upyun(imagePath, upyun)) {
                            isItemSuccess = true;
                        } else {
                            isItemSuccess = false;
                        }
                        if (isItemSuccess) {
                            // Reached only when upyun was non-null and the PUT succeeded, so the
                            // URL is the one returned by the settings request.
                            imageUrl = upyun.url;
                        }
                        isUploadSuccess = isUploadSuccess && isItemSuccess;
                    }
                    if (onUploadToUpyunCallBack != null) {
                        onUploadToUpyunCallBack.onItemComplete(isItemSuccess, i, imageUrl);
                    }
                }

                return isUploadSuccess;
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                if (onUploadToUpyunCallBack != null) {
                    onUploadToUpyunCallBack.onComplete(isSuccess);
                }
            }
        };
        asyncTask.execute(imagePathList);
    }

    /**
     * Blocks until the response arrives and is called here from doInBackground; it returns null
     * when hashing fails, and when the request fails respStr stays null, for which Gson's fromJson
     * returns null.
     */
    public static Upyun getSyncUpyunSettingFromNet(String imagePath) {
        String url = null;
        String md5 = null;
        try {
            md5 = FileUtils.getHash(imagePath, "MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The query carries the file's length, a fixed image/jpeg type and the MD5 hash of the
        // file.
        url = ZBCoolApi.getHost() + "/storage?len=" + new File(imagePath).length() + "&type=image/jpeg&md5=" + md5;
        Log.e("MARR", "获取upyun设置:  " + url);
        String respStr = null;
        ApRequest apReq = new BaseApRequest();
        apReq.setUrl(url);
        ApResponse response = Airport.sendSync(apReq);
        if (response != null && response.isSuccessful()) {
            respStr = new String(response.getBody());
        }
        Log.e("MARR", "FEED resStr:  " + respStr);
        Gson gson = new Gson();
        return gson.fromJson(respStr, Upyun.class);
    }

    public static boolean putSyncImage2Upyun(String imageFilePath, Upyun upyun) {
        // Needs upyun.host, path and headers to be set; the headers from the settings response are
        // copied onto the PUT unchanged.
        String url = "https://" + upyun.host + upyun.path;
        Log.e("MARR", "上传upyun:  " + url);
        ApHeaders apHeaders = new ApHeaders();
        for (Map.Entry<String, String> header : upyun.headers.entrySet()) {
            apHeaders.add(header.getKey(), header.getValue());
        }
        ApRequest apReq = new BaseApRequest();
        apReq.setMethod(ApRequest.HTTP_METHOD.PUT);
        apReq.setUrl(url);
        apReq.setHeaders(apHeaders);
        apReq.setBodyFile(new File(imageFilePath));
        ApResponse response = Airport.sendSync(apReq);
        Log.e("MARR", "FEED resStr: uploadImageToUpyun done ");
        // The result depends only on the response being present and successful; its body is not
        // read.
        if (response != null && response.isSuccessful()) {

            return true;
        } else {
            return false;
        }
    }
}
