/*
 * Plane-built result holding the status code, headers and raw body bytes.
 */
package com.obtalio.lib.airport;

public class ApResponse implements IApResponse{


    /**
     * Stays 0 until a plane sets it.
     */
    private int mStatusCode;
    private ApHeaders mHeaders = new ApHeaders();
    private byte[] mBody;

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public ApHeaders getHeaders() {
        return mHeaders;
    }

    @Override
    public byte[] getBody() {
        return mBody;
    }

    public void setStatusCode(int mStatusCode) {
        this.mStatusCode = mStatusCode;
    }

    public void setHeader(ApHeaders mHeaders) {
        this.mHeaders = mHeaders;
    }

    public void setBody(byte[] mBody) {
        this.mBody = mBody;
    }

    /**
     * True only for 2xx codes: 204 passes, while 304 and an unset 0 do not.
     */
    public boolean isSuccessful(){
        return mStatusCode >= 200 && mStatusCode < 300;
    }
}
