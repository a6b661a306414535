/* Stand-in for the Umeng analytics SDK: it logs what it is given. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public enum EScenarioType {
        E_UM_GAME
    }

    public static void setScenarioType(Context context, EScenarioType type) {
        Log.i("Umeng", "setScenarioType " + type);
    }

    public static void onKillProcess(Context context) {
        Log.i("Umeng", "onKillProcess");
    }
}
