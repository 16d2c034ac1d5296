/*
 * Sends ApRequest objects asynchronously through a Volley RequestQueue. parseApRequest maps the
 * method and URL into an anonymous Volley request. Its overrides supply the form data and pass the
 * raw NetworkResponse through, and deliverResponse converts it with parseVolleyResponse. Volley
 * delivers both success and error callbacks on the main thread, so ApCallback runs on the UI
 * thread.
 */
package com.obtalio.lib.airport.plane;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.obtalio.lib.airport.ApCallback;
import com.obtalio.lib.airport.ApRequest;
import com.obtalio.lib.airport.ApResponse;
import com.obtalio.lib.airport.IPlane;

import java.util.Map;

public class VolleyPlane implements IPlane {

    private Context mContext;
    /**
     * Static, so every VolleyPlane shares one queue, and each construction replaces it for all
     * instances.
     */
    public static RequestQueue mRequestQueue;

    public VolleyPlane(Context context){
        mContext = context;
        init(mContext);
    }

    public void init(Context context){
        // Volley.newRequestQueue creates the queue and starts its dispatcher threads.
        mRequestQueue = Volley.newRequestQueue(context);
    }

    @Override
    public ApResponse sendSync(ApRequest apRequest) {
        // Always returns null, which Airport.sendSync passes on to its caller.
        return null;
    }

    @Override
    public void sendAsync(ApRequest apRequest, ApCallback apCallback) {
        mRequestQueue.add(parseApRequest(apRequest, apCallback));
    }

    @Override
    public void cancel(ApRequest apRequest) {

    }

    @Override
    public void cancelAll(Object tag) {
        // Volley cancels every queued or in-flight request whose tag equals tag; a cancelled
        // request gets no callback.
        mRequestQueue.cancelAll(tag);
    }

    private Request<?> parseApRequest(final ApRequest apRequest, final ApCallback apCallback){
        int method;
        // Maps each HTTP_METHOD to the matching Volley constant, one to one.
        switch (apRequest.getMethod()){
            case GET:
                method = Request.Method.GET;
                break;
            case POST:
                method = Request.Method.POST;
                break;
            case PUT:
                method = Request.Method.PUT;
                break;
            case DELETE:
                method = Request.Method.DELETE;
                break;
            case HEAD:
                method = Request.Method.HEAD;
                break;
            case OPTIONS:
                method = Request.Method.OPTIONS;
                break;
            case TRACE:
                method = Request.Method.TRACE;
                break;
            case PATCH:
                method = Request.Method.PATCH;
                break;
            default:
                method = Request.Method.GET;
                break;
        }
        // The query string parameters are appended to the URL.
        String query = apRequest.getQueryStringParameters();
        // Same URL building as OkHttpPlane: "?" starts the query unless the URL already has one,
        // in which case "&" joins it.
        String url = query == null ? apRequest.getUrl() : apRequest.getUrl() + (apRequest.getUrl().contains("?") ? "&" : "?") + query;
        // On a Volley error, including a timeout, apCallback receives onFailure, as with OkHttpPlane.
        Request<NetworkResponse> volleyRequest = new Request<NetworkResponse>(method, url,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        apCallback.onFailure(apRequest, error);
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley's default getBody form-encodes this map as the request body; without form
                // data, the superclass default applies.
                return apRequest.getFormData() == null ? super.getParams() : apRequest.getFormData();
            }

            @Override
            protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {

                // Runs on a Volley worker thread; it passes the raw response through and derives a
                // cache entry from its headers.
                return Response.success(response,  HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(NetworkResponse response) {
                // Called on the main thread with the value returned by parseNetworkResponse.
                apCallback.onResponse(apRequest, parseVolleyResponse(response));
            }
        };
        return volleyRequest;
    }

    private ApResponse parseVolleyResponse(NetworkResponse networkResponse){
        ApResponse resp = new ApResponse();
        resp.setStatusCode(networkResponse.statusCode);
        // Volley gives headers as a map, so at most one value per name reaches ApResponse.
        for(Map.Entry<String, String> entry : networkResponse.headers.entrySet()){
            resp.getHeaders().add(entry.getKey(), entry.getValue());
        }
        resp.setBody(networkResponse.data);
        return resp;
    }
}
