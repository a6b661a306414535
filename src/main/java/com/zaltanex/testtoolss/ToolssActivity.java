/*
 * Game activity that picks the Puppets platform and the MiGameChannel.Others channel in its
 * GameConfig. It leaves lifecycle work to GameActivity and only logs onCreate, onPause and
 * onResume after calling the superclass.
 */
package com.zaltanex.testtoolss;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zaltanex.base.PLog;
import com.zaltanex.base.PlatformAndGameInfo;
import com.zaltanex.game.GameActivity;
import com.zaltanex.game.GameConfig;
import com.xiaomi.migamechannel.MiGameChannel;

public class ToolssActivity extends GameActivity {

       private final static String TAG = "CatDog" + ToolssActivity.class.getSimpleName();

           Button btn;


        public ToolssActivity(){
            PLog.d(TAG, "ToolssActivityToolssActivityToolssActivity");
            // Set in the constructor, so the config is in place before any lifecycle method runs.
            mGameCfg = new GameConfig(this, PlatformAndGameInfo.enPlatform_Puppets, MiGameChannel.Others);
        }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logged only after super.onCreate returns.
        PLog.d(TAG, "----------------> mi game statistics...MI_APP_ID_PLACEHOLDER");
    }

    View.OnClickListener lis;

        @Override
        protected void onPause(){
            super.onPause();
            PLog.d(TAG, "-----------> OnPause...");
        }
        @Override
        protected void onResume(){
            super.onResume();
            PLog.d(TAG, "---------------> On Resume ...");
        }


}
