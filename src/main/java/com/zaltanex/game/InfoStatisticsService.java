/*
 * While running, this service calls the registered IInfoStatistics hook every 10 seconds from a
 * background thread. Binding returns MsgBinder, through which a client reaches the service and
 * sets the hook; until a hook is set, each tick does nothing.
 */
package com.zaltanex.game;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zaltanex.base.IInfoStatistics;
import com.zaltanex.base.PLog;

public class InfoStatisticsService extends Service {
	
	private static final String TAG = "CatDog" + InfoStatisticsService.class.getSimpleName();

	/**
	 * Volatile so the worker thread sees the write made in onDestroy; the loop ends after its
	 * current sleep.
	 */
	private volatile boolean mthreadDisable;
	
	private IInfoStatistics mInfoStatistics;

    public void setInfoStatistics(IInfoStatistics infoStatistics) {
        mInfoStatistics = infoStatistics;
    }
	
	@Override
	public void onCreate() {
		PLog.i(TAG, "Service onCreate");
		super.onCreate();
		mthreadDisable = false;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// 未停用时每隔10秒执行一次信息统计
				while (!mthreadDisable) {
					// An interrupt only cuts the wait short; the loop keeps running while
					// mthreadDisable is false.
					try {  
                        Thread.sleep(10000);  
                        if (mInfoStatistics != null) {
							mInfoStatistics.onInfoStatistics();
						}
                    } catch (InterruptedException e) {  
                    } 
					PLog.i(TAG, "Service run");

				}
				
			}
		}).start();
		
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		PLog.i(TAG, "Service onStart");
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mthreadDisable = true;
		PLog.i(TAG, "Service onDestroy");
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		PLog.i(TAG, "Service onBind");
		return new MsgBinder();
	}
	
	public class MsgBinder extends Binder{
		public InfoStatisticsService getService() {
			return InfoStatisticsService.this;
		}
	}
	

}
