/*
 * Describes one gear scene: string timestamps, a name, int order and id, a description, two icon
 * strings and the scene_href link.
 */
package com.alritro.zbcool.bean;

public class GearScene implements IBean {
    public String created_at;
    public String visited_at;
    public String updated_at;
//    "scene_name": "摄影摄像",
    public String scene_name;
//    "order": 3,
    public int order;
//    "id": 3,
    public int id;
//    "desc": "I/O是主板和IC卡接口",
    public String desc;
    public String scene_icon;
    public String scene_icon_hl;
//    "scene_href": "/scene/3/p"
    public String scene_href;
}
