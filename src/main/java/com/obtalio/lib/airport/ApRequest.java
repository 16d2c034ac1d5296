/*
 * Mutable holder for everything a plane needs to build an HTTP call: URL, method, headers, query
 * string and a body taken from one of three sources.
 */
package com.obtalio.lib.airport;

import java.io.File;
import java.util.Map;

public class ApRequest implements IApRequest {

    public enum HTTP_METHOD {
        GET,
        POST,
        PUT,
        DELETE,
        HEAD,
        OPTIONS,
        TRACE,
        PATCH
    }

    protected String mUrl;
    protected HTTP_METHOD mMethod = HTTP_METHOD.GET;
    /**
     * Starts empty, so a request built without setHeaders still has headers to iterate.
     */
    private ApHeaders mHeaders = new ApHeaders();
    /**
     * Appended unencoded to the URL after "?" or "&".
     */
    protected String mQueryStringParameters;
    /**
     * OkHttpPlane picks the body source in this order: form data, then mBody as JSON, then
     * mBodyFile.
     */
    protected Map<String, String> mFormData;
    private byte[] mBody;
    /**
     * Sent with no media type when it is the chosen body source.
     */
    private File mBodyFile;

    /** reference */
    public Object tag ;

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public void setMethod(HTTP_METHOD method) {
        this.mMethod = method;
    }

    public void setHeaders(ApHeaders headers) {
        this.mHeaders = headers;
    }

    public void setQueryStringParameters(String mQueryStringParameters) {
        this.mQueryStringParameters = mQueryStringParameters;
    }

    public void setFormData(Map<String, String> mFormData) {
        this.mFormData = mFormData;
    }

    public String getUrl() {
        return mUrl;
    }

    public HTTP_METHOD getMethod() {
        return mMethod;
    }

    public ApHeaders getHeaders() {
        return mHeaders;
    }

    public String getQueryStringParameters() {
        return mQueryStringParameters;
    }

    public Map<String, String> getFormData() {
        return mFormData;
    }

    public byte[] getBody() {
        return mBody;
    }

    public void setBody(byte[] mBody) {
        this.mBody = mBody;
    }

    public File getBodyFile() {
        return mBodyFile;
    }

    public void setBodyFile(File mBodyFile) {
        this.mBodyFile = mBodyFile;
    }
}
