/*
 * Holds one search result as src, title and href strings.
 */
package com.alritro.zbcool.bean;

public class SearchResult implements IBean {

    public String src;

    // title=这是什么无聊的标题
    public String title;

    // href=/shopping/collections/5449358ee4b0de000645760b
    public String href;

}
