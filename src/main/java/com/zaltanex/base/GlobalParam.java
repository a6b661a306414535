package com.zaltanex.base;

/**
 * Ids the game is registered under with its services.
 */
public class GlobalParam {
    /**
     * The game's id at the ifun account server.
     */
    public static int IfunGameId = 1;

    /**
     * The game's app id at the Mi game statistics service; statistics stay off while it is empty.
     */
    public static String MiAppId = "YOUR_MI_APP_ID";

    /**
     * The game's app id and key at Mi push.
     */
    public static String MiPushAppId = "YOUR_MI_PUSH_APP_ID";
    public static String MiPushAppKey = "YOUR_MI_PUSH_APP_KEY";
}
