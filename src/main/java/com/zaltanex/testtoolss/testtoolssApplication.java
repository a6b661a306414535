/*
 * Application subclass that logs its creation first, then hands all startup work to
 * GameApplication.onCreate.
 */
package com.zaltanex.testtoolss;

import com.zaltanex.base.PLog;
import com.zaltanex.game.GameApplication;

public class testtoolssApplication extends GameApplication {

    private final static String TAG = "CatDog" + testtoolssApplication.class.getSimpleName();

    @Override
    public void onCreate(){
        PLog.d(TAG, "ToolssApplication:onCreate");
        super.onCreate();

    }

}
