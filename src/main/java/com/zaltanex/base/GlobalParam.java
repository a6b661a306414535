package com.zaltanex.base;

/**
 * Ids the game is registered under with its services.
 */
public class GlobalParam {
    /**
     * The game's id at the ifun account server.
     */
    public static int IfunGameId = 1;
}
