/*
 * Sends ApRequest objects through an OkHttpClient. Both send paths translate the request with
 * parseApRequest, run the call, then translate the OkHttp response back with parseApResponse,
 * which reads the whole body into memory. The asynchronous path gets OkHttp's callback on a
 * background thread and reposts the result to the Android main thread. A non-2xx status is only
 * printed; it still arrives as a normal response, not as a failure.
 */
package com.obtalio.lib.airport.plane;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obtalio.lib.airport.ApCallback;
import com.obtalio.lib.airport.ApRequest;
import com.obtalio.lib.airport.ApResponse;
import com.obtalio.lib.airport.IPlane;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

public class OkHttpPlane implements IPlane{
    private static final String TAG = OkHttpPlane.class.getSimpleName();
    private static final boolean IS_DEBUG = false;

    private OkHttpClient mClient;
    private Context mContext;

    public OkHttpPlane(Context context){
        mContext = context;
        init(mContext);
    }

    public void init(Context context){
        // Each call to init replaces the client used by later sends.
        mClient = new OkHttpClient();
    }

    @Override
    public ApResponse sendSync(ApRequest apRequest) {
        Request request = parseApRequest(apRequest);
        ApResponse apResponse = null;
        try {
            // execute blocks the calling thread, so sendSync belongs on a background thread;
            // Android rejects network work on the main thread.
            Response response = mClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                System.out.println("Airport HTTP response Unexpected code " + response);
            }

            apResponse = parseApResponse(response);
        } catch (IOException e) {
            // An I/O failure, including one while reading the body, is printed and sendSync
            // returns null.
            e.printStackTrace();
        }
        return apResponse;
    }

    @Override
    public void sendAsync(ApRequest apRequest, ApCallback apCallback) {
        final Request request = parseApRequest(apRequest);

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();

                // deliver the callback on the main thread
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The IOException itself is handed to the caller; apRequest is the
                        // caller's object, not OkHttp's request parameter.
                        apCallback.onFailure(apRequest, e);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    System.out.println("Airport HTTP response Unexpected code " + response);
                }

                // The body is read here on OkHttp's worker thread, before the post, so the main
                // thread does no I/O.
                final ApResponse apResponse = parseApResponse(response);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        apCallback.onResponse(apRequest, apResponse);
                    }
                });
            }
        });
    }

    @Override
    public void cancel(ApRequest apRequest) {

    }

    @Override
    public void cancelAll(Object tag) {

    }

    private Request parseApRequest(ApRequest apRequest){
        Request.Builder requestBuilder = new Request.Builder();
        // names() collapses case variants and get returns the first value, so for a repeated
        // header only the first value is sent; header() also replaces any earlier value for that
        // name.
        for (String key : apRequest.getHeaders().names()) {
            requestBuilder.header(key, apRequest.getHeaders().get(key));
        }

        RequestBody requestBody = null;
        // Form data wins over the byte body, which wins over the file; with none of them set,
        // requestBody stays null.
        if (apRequest.getFormData() != null) {
            FormEncodingBuilder formBodyBuilder = new FormEncodingBuilder();
            for (Map.Entry<String, String> entry : apRequest.getFormData().entrySet()) {
                formBodyBuilder.add(entry.getKey(), entry.getValue());
            }
            requestBody =  formBodyBuilder.build();
        } else if (apRequest.getBody() != null){
            requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), apRequest.getBody());
        } else if (apRequest.getBodyFile() != null){
            requestBody = RequestBody.create(null, apRequest.getBodyFile());
        }

        switch (apRequest.getMethod()){
            case GET:
                // GET and HEAD send no body, even if one was set.
                requestBuilder.get();
                break;
            case POST:
                requestBuilder.post(requestBody);
                break;
            case PUT:
                requestBuilder.put(requestBody);
                break;
            case DELETE:
                requestBuilder.delete(requestBody);
                break;
            case HEAD:
                requestBuilder.head();
                break;
            // OPTIONS and TRACE set no method, leaving the builder's default.
            case OPTIONS:
                break;
            case TRACE:
                break;
            case PATCH:
                requestBuilder.patch(requestBody);
                break;
            default:
                requestBuilder.get();
                break;
        }
        // The URL is set last, with the query string parameters appended. Building fails if it is
        // null or malformed.
        String query = apRequest.getQueryStringParameters();
        requestBuilder.url(query == null ? apRequest.getUrl() : apRequest.getUrl() + (apRequest.getUrl().contains("?") ? "&" : "?") + query);

        return requestBuilder.build();
    }

    private ApResponse parseApResponse(Response response) throws IOException {
        ApResponse apResponse = new ApResponse();
        apResponse.setStatusCode(response.code());

        Headers responseHeaders = response.headers();
        // Copies headers by index, so repeated names keep every value in order.
        for (int i = 0; i < responseHeaders.size(); i++) {
            apResponse.getHeaders().add(responseHeaders.name(i), responseHeaders.value(i));
        }
        // Loads the whole body into memory, so a large download costs its full size in heap.
        apResponse.setBody(response.body().bytes());

        return apResponse;
    }
}
