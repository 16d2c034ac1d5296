package com.alritro.zbcool.view;

import com.alritro.zbcool.bean.News;

/**
 * Callback interface for NewsDetailActivity
 */
public interface NewsDetailView {

    public void onNewsUpdate(News news);
}
