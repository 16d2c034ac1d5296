/*
 * Maps a Belt.SNS value to its ISns implementation for Belt's auth and share calls.
 */
package com.alritro.belt;

import com.alritro.belt.sns.ISns;
import com.alritro.belt.sns.QQ;
import com.alritro.belt.sns.Qzone;
import com.alritro.belt.sns.WechatCircle;
import com.alritro.belt.sns.WechatSession;
import com.alritro.belt.sns.Weibo;

/**
 * 对外提供平台选择
 * */
public class SnsFactory {
    /**
     * Returns a new instance on every call, so no platform object is kept between calls. DOUBAN
     * reaches default and gives null, which callers must handle (Belt.share skips the call for
     * DOUBAN).
     */
    public static ISns getSns(Belt.SNS sns){
        ISns result;
        switch (sns){
            case WEIBO:
                result = new Weibo();
                break;
            case WECHAT_CIRCLE:
                result = new WechatCircle();
                break;
            case WECHAT_SESSION:
                result = new WechatSession();
                break;
            case QQ:
                result = new QQ();
                break;
            case QZONE:
                result = new Qzone();
                break;
            default:
                result = null;
        }
        return result;
    }
}
