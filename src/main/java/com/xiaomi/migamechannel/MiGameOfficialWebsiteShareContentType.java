package com.xiaomi.migamechannel;

/**
 * What the website's page asks to share.
 */
public enum MiGameOfficialWebsiteShareContentType {
  Text, Image, WebPage
}
