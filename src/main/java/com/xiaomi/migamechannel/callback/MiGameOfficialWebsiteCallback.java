package com.xiaomi.migamechannel.callback;

import com.xiaomi.migamechannel.MiGameOfficialWebsiteShareContentType;
import com.xiaomi.migamechannel.MiGameOfficialWebsiteShareType;

/**
 * The embedded website's requests to the game, on the main thread: share asks the game to share
 * (its result goes back through MiGameStatistics.OfficialWebsiteShareResultNotification), finish
 * tells that the website was closed, with the page's result (null for the Back key).
 */
public interface MiGameOfficialWebsiteCallback {
  void finish(String result);

  void share(MiGameOfficialWebsiteShareType shareType, MiGameOfficialWebsiteShareContentType contentType,
             String text, String title, String description, byte[] thumbImageData, byte[] imageData,
             String url);
}
