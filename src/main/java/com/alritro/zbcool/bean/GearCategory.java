/*
 * Describes one gear category: string timestamps, its name, int level, order, id and product
 * count, a description, a cover product id, an icon and the href to its products.
 */
package com.alritro.zbcool.bean;

public class GearCategory implements IBean {
    public String created_at;
    public String visited_at;
    public String updated_at;
    //        "category_name": "摄影摄像",
    public String category_name;
    //        "level": 1,
    public int level;
    //        "order": 1,
    public int order;
    //        "id": 4,
    public int id;
    //        "products": 5,
    public int products;
    //        "desc": "&nbsp;",
    public String desc;
    //        "cover_product_id": "539622bfe4b0cf7f6c5445bf",
    public String cover_product_id;
    /**
     * Only a String is stored here; the shown code sets no default, so it stays null until filled.
     */
    public String category_icon;
    //        "products_href": "/c/4/p"
    public String products_href;
}
