package com.xiaomi.migamechannel;

/**
 * Where the website's page asks to share to; the game does the sharing.
 */
public enum MiGameOfficialWebsiteShareType {
  WeChat, WeChatMoments, QQ, Weibo
}
