package com.alritro.zbcool.wxapi;

import com.alritro.belt.sns.BeltWechatEntryActivity;

/**
 * Wechat entry activity base activity
 *
 */
public class WXEntryActivity extends BeltWechatEntryActivity {
}
