/*
 * Receives slide show items and pages of news, and is asked to open one news item's detail.
 */
package com.alritro.zbcool.view;

import com.alritro.zbcool.bean.News;
import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.bean.SlideShowData;

import java.util.List;

/**
 * Callback interface for NewsListFragment and NewsListActivity
 */
public interface NewsListView {

    public void onSlideShowUpdate(List<SlideShowData> list);

    public void onNewsListUpdate(List<News> newsList, Page page);

    public void navigateToNewsDetail(News news);
}
