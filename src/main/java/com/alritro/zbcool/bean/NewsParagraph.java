/*
 * Holds one paragraph of a News body; type marks its kind, and in the sample a text paragraph
 * carries HTML in text, with src empty and height 0.
 */
package com.alritro.zbcool.bean;

public class NewsParagraph implements IBean {

    public String src;

    public Integer width;

    public String text;

    public String created_at;

    public String updated_at;

    public Integer height;

    public Integer blogs_id;

    public String type;

    public Integer id;

    /**
     * Prints every field on one line; the sample gives NewsParagraph{src='', width=700, ...,
     * type='text', id=3}.
     */
    @Override
    public String toString() {
        return "NewsParagraph{" +
                "src='" + src + '\'' +
                ", width=" + width +
                ", text='" + text + '\'' +
                ", created_at='" + created_at + '\'' +
                ", updated_at='" + updated_at + '\'' +
                ", height=" + height +
                ", blogs_id=" + blogs_id +
                ", type='" + type + '\'' +
                ", id=" + id +
                '}';
    }

//    "src": "",

//    "width": 700,

//    "text": "<p><strong>6.18 斤+1.23 斤</strong></p>",

//    "height": 0,

//    "blogs_id": 228,

//    "type": "text",

//    "id": 3
}
