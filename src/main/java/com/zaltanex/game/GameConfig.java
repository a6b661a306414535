/*
 * Builds the game's platform configuration for one platform type. It records the type and its
 * string name, keeps the given MiGameChannel, and then reads the app id and key from a JSON string
 * that PlatformAndGameInfo supplies for that type.
 */
package com.zaltanex.game;

import android.text.TextUtils;

import com.zaltanex.base.IGameActivity;
import com.zaltanex.base.PlatformAndGameInfo;
import com.xiaomi.migamechannel.MiGameChannel;

import org.json.JSONException;
import org.json.JSONObject;

public class GameConfig {
    private final static String TAG = "CatDog" + GameConfig.class.getSimpleName();

    private IGameActivity mGameActivity;

    public PlatformAndGameInfo.GameInfo mGameInfo;
    public MiGameChannel miChannel;

    public GameConfig(IGameActivity gameActivity, int platform_type, MiGameChannel miChannel) {
        mGameActivity = gameActivity;
        mGameInfo = new PlatformAndGameInfo.GameInfo();
        mGameInfo.platform_type = platform_type;
        mGameInfo.platform_type_str = PlatformAndGameInfo.getPlatformTypeStr(platform_type);

        this.miChannel = miChannel;

        // Parsing must follow the platform_type assignment, because parseGamePlatformInfo checks
        // it to decide whether to read the keys.
        String jstr = PlatformAndGameInfo.GetGameInfoByPlatformType(platform_type);
        parseGamePlatformInfo(jstr);
    }

    private void parseGamePlatformInfo(String infoStr) {
        // For a null or empty string, app_id and app_key stay unset.
        if (!TextUtils.isEmpty(infoStr)) {
            try {
                JSONObject dataJsonObj = new JSONObject(infoStr);
                if (PlatformAndGameInfo.IsSupportedPlatform(mGameInfo.platform_type)) {
                    // getString throws JSONException when a key is missing, so if "appkey" is
                    // absent, app_id is already set but app_key is left unset.
                    mGameInfo.app_id = dataJsonObj.getString("appid");
                    mGameInfo.app_key = dataJsonObj.getString("appkey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private native static String nativeReadGamePlatformInfo(int platformType);

}
