package com.alritro.zbcool.view;

/**
 * presenter's callback function for view
 */
public interface BaseCallBackView<T> {

    public void onComplete(boolean success, T entity);
}
