package com.alritro.zbcool.bean;

/**
 * One conversation record; ids, counts and the readed flag are all kept as strings, so compare
 * them as text, not as numbers.
 */
public class Conversation implements IBean {
    //  "id": "c_1",
    public String id;
    public String created_at;
    public String updated_at;
    //    "content": "28 返回 31 让返回更方便，只是少了我最爱的汤汤水水|t=高|g=好|w=50169|h=215|l=sandbox_1_c_1_t_image_s_Fh-_yVtEx-9nofm9Wuxw_AFhAJLU.JPG|ty=image",
    /**
     * The content sample packs extra values after '|' separators, so content may need splitting
     * before display.
     */
    public String content;
    //    "user_id": "63",
    public String user_id;
    public String user_screen_name;
    //    "user_verified": true,
    public boolean user_verified;
    public String user_avatar;
    //    "readed": "0",
    public String readed;
    // 点赞数
    public String votes;
    //    "detail_href": "/avos/conversations/c_1",
    public String detail_href;
    //    "user_href": "/u/63",
    public String user_href;
    //    "post_message_url": "/avos/conversations/c_1/messages",
    public String post_message_url;
    //    "delete_message_href": "/avos/conversations/c_1/messages"
    public String delete_message_href;
}
