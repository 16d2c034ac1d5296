/*
 * Keeps one process-wide Airport that forwards requests to the registered IPlane. Callers must
 * call init, then setPlane, then send. Each static entry point catches and prints its own
 * exceptions, so misuse yields a null result or an untouched callback instead of a throw.
 */
package com.obtalio.lib.airport;

import android.content.Context;

public class Airport {

    private static Airport mInstance;
    private Context mContext;

    private IPlane mPlane;

    /**
     * Only the first call creates the instance; contexts passed to later calls are ignored.
     */
    public static synchronized void init( Context context){
        if(mInstance == null){
            mInstance = new Airport(context);
        }
    }

    private static synchronized Airport getInstance() throws Exception {
        if(mInstance==null){
            throw new Exception("Airline need init.");
        }
        return mInstance;
    }

    private Airport(Context context){
        mContext = context;
    }

    public static void setPlane(IPlane plane){
        try {
            if(plane==null){
                throw new Exception("plane can not be null.");
            }
            getInstance().mPlane = plane;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public IPlane getPlane() throws Exception {
        if(mPlane==null){
            throw new Exception("plane can not be null,Airline need set a plane.");
        }
        return mPlane;
    }

    public static ApResponse sendSync(ApRequest apRequest) {
        ApResponse apRes = null;
        try {
            // Without init or a plane, the exception is caught and null is returned.
            apRes =  getInstance().mPlane.sendSync(apRequest);
        }catch (Exception e){
            e.printStackTrace();
        }
        return apRes;
    }

    public static void sendAsync(ApRequest apRequest, ApCallback apCallback) {
        try {
            getInstance().getPlane().sendAsync(apRequest, apCallback);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
