/*
 * Carries the result of a verification check: the result and status strings, the submitted
 * personal details as a nested AuthPersonalInfo, and a list of VerifiedRequire entries that each
 * state one requirement and whether it is met.
 */
package com.alritro.zbcool.bean;

import java.util.List;

public class AuthCheckInfo implements IBean {

    // result=check_success
    public String result;
    // user_verified_status=verified, user_verified_result_message=审核中
    public String user_verified_status;
    public String user_verified_result_message;
    public String user_verified_type;
    /**
     * Null until set; when present it holds the same details that AuthPersonalInfo declares.
     */
    public AuthPersonalInfo verified_data;

    // "requirements": [
    //              {
    //              "qualified": false,
    //              "href": "/avos/classes/messages?limit=0&up=imessages&q=[{\"user_id\": 63}]",
    //              "name": "messages",
    //              "rel": "count",
    //              "min": 1
    //              }]
    public List<VerifiedRequire> requirements;

}
