package com.shentu.commonlib.utils;

/**
 * Clipboard-free holder for the WeChat app id.
 */
public class WechatUtil {
    /** The WeChat app id of the running game, set by the activities that start WeChat. */
    public static String appId;
}
