/*
 * Drives the update step of the startup state machine. It asks the platform SDK for a version
 * check, then either moves straight to the game-context state or shows an update screen and
 * downloads files. The address file is fetched first while a timer thread fills the progress bar.
 * Once the bar reaches 100 and that download has finished, its version is compared with the local
 * data version, which may start a second download of the data DLL. Worker threads reach the UI
 * only through numbered messages to UpdateHandler, and iState records which download is active.
 */
package com.zaltanex.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.async.http.android.AsyncHttpUtils;
import com.async.http.callback.DownProgrossCallback;
import com.async.http.entity.ResponseBody;
import com.async.http.handler.TaskHandler;
import com.velrobex.micar.R;
import com.zaltanex.base.FileUtil;
import com.zaltanex.base.IGameActivity;
import com.zaltanex.base.IGameActivityState;
import com.zaltanex.base.IPlatformLoginAndPay;
import com.zaltanex.base.IStateManager;
import com.zaltanex.base.NetworkUtil;
import com.zaltanex.base.PLog;
import com.zaltanex.base.PlatformAndGameInfo;
import com.zaltanex.base.Util;

import java.io.File;

public class GameUpdateState implements IGameActivityState {
	public static final String TAG = "CatDog"
			+ GameUpdateState.class.getSimpleName();

	private IStateManager mStateMgr;
	private IGameActivity mGameActivity;
	private GameInterface.IGameUpdateStateCallback mCallback;

	private IPlatformLoginAndPay mPlatform;

	Context pContext;
	private ProgressBar mProgress;
	private TextView mDownTip;
	/**
	 * Shared between the timer thread, which overwrites it with hasData, and byte-progress
	 * messages, which set it from the real download ratio.
	 */
	private int mProgressStatus = 0;

	/**
	 * Download stages kept in iState: the address file first, then the data file; EnterNext sets
	 * -1 so no handler branch acts again.
	 */
	private static final int StateAddress = 0;
	private static final int StateData = StateAddress + 1;

	int iState = StateAddress;
	/**
	 * Set by the first fail callback of an attempt so only one failure dialog is posted; reset at
	 * the start of each downloadFile call.
	 */
	boolean bisHttpDownFailOver = false;

	TaskHandler mHttpDowntask = null;
	String filename = "";
	String url = "";
	String downfile_savePath = "";

	//进度条计时器相关
	private int[] data = new int[100];
	private int hasData = 0;
	/**
	 * Timer step: hasData grows by speed*2 per 100 ms tick, so at speed 1 the bar reaches 100
	 * after 50 ticks (about 5 s); a finished download raises speed to 5, i.e. 10 per tick.
	 */
	private int speed=1;//这个是增长的速度

	/**
	 * True only after the current download succeeded; the timer needs both this and a full bar
	 * before it checks versions.
	 */
	private boolean misDownFinish = false;

	private boolean bisOpen;

	public GameUpdateState(IStateManager pStateMgr,
						   IGameActivity pGameActivity, GameInterface.IGameUpdateStateCallback pCallback) {
		mStateMgr = pStateMgr;
		mGameActivity = pGameActivity;
		mCallback = pCallback;

		mPlatform = mGameActivity.getPlatformSDK();
	}

	@Override
	public void enter() {
		PLog.d(TAG, "enter GameUpdateState");

		int supportType = mPlatform.isSupportInSDKGameUpdate();
		PLog.d(TAG, "enter GameUpdateState   supportType -----" + supportType);
		// Without SDK update support the outer callback gets a "no update" result directly instead
		// of waiting for the platform.
		if (supportType == PlatformAndGameInfo.DoNotSupportUpdate) { // 不支持SDK内部更新
			PlatformAndGameInfo.VersionInfo info = new PlatformAndGameInfo.VersionInfo();
			info.update_info = PlatformAndGameInfo.enUpdateInfo_No;
			info.download_url = "";
			mCallback.notifyVersionCheckResult(info);

		} else {
			mPlatform.setGameUpdateStateCallback(new GameUpdateStateCallback());

			mPlatform.callCheckVersionUpdate();
		}

		// When bisOpen is false the update screen and downloads are skipped and control moves on
		// at once.
		if( !bisOpen )
		{
			mStateMgr.changeState( GameInterface.GameContextStateID );
		}
		else
		{
			int keyID = mGameActivity.getActivity().getResources()
                    .getIdentifier("layout_update","layout",mGameActivity.getActivity().getPackageName());
			mGameActivity.getActivity().setContentView(keyID);

			mProgress = (ProgressBar) mGameActivity.getActivity().findViewById(R.color.colorAccent);
			mProgress.setProgress(mProgressStatus);

			pContext = mGameActivity.getActivity();
			mDownTip = (TextView) mGameActivity.getActivity().findViewById(R.color.colorSettingPress);
			TextView addressText = (TextView)mGameActivity.getActivity().findViewById(R.color.colorBar);
			String apkVersionText = pContext.getResources().getString(R.layout.jpush_webview_layout);
			apkVersionText += FileUtil.GetApkVersionCode();
			addressText.setText(apkVersionText);

			TextView dataText = (TextView)mGameActivity.getActivity().findViewById(R.color.colorPrimary);
			String dataVersionText = pContext.getResources().getString(R.layout.messenger_button_send_blue_large);
			dataVersionText += FileUtil.GetDataVersion();
			dataText.setText(dataVersionText);
			mDownTip.setTextColor(Color.rgb(255, 255, 255));
			addressText.setTextColor(Color.rgb(255, 255, 255));
			dataText.setTextColor(Color.rgb(255, 255, 255));

			mDownTip.setText(R.layout.com_facebook_tooltip_bubble);

			// The views must be looked up before downloadFile, since the progress, failure and
			// EnterNext paths of the handler use mProgress, mDownTip and pContext.
			downloadFile();
		}

	}

	@Override
	public void exit() {
		mStateMgr = null;
		mGameActivity = null;
		mCallback = null;

		// Unregistered before mPlatform is nulled, since afterwards the SDK could no longer be
		// reached to clear the callback.
		mPlatform.setGameUpdateStateCallback(null);
		mPlatform = null;

		PLog.d(TAG, "exit GameUpdateState");
	}

	private class GameUpdateStateCallback implements
			GameInterface.IGameUpdateStateCallback {

		@Override
		public void notifyVersionCheckResult(
				PlatformAndGameInfo.VersionInfo info) {
			// Forwards the platform's result first; a forced update then terminates the process,
			// while "no" and "suggest" change nothing here.
			mCallback.notifyVersionCheckResult(info);

			if (info.update_info == PlatformAndGameInfo.enUpdateInfo_No) {
			} else if (info.update_info == PlatformAndGameInfo.enUpdateInfo_Suggest) {
			} else if (info.update_info == PlatformAndGameInfo.enUpdateInfo_Force) { //直接退出游戏
				System.exit(0);
			}
		}
	}

	private class UpdateHandler extends Handler
	{

		@Override
		public void handleMessage( Message msg )
		{
			Log.d(TAG, "what:" + msg.what);
			Log.d(TAG, "arg1:" + msg.arg1);
			Log.d(TAG, "arg2:" + msg.arg2);
			Log.d(TAG, "obj:" + msg.obj);

			// Download success: stops the task and marks completion; in the address stage the
			// timer tick finishes the work, in the data stage this moves on directly.
			if( msg.what == 1 )  // 服务器文件下载
			{
				if( mHttpDowntask !=null )
				{
					mHttpDowntask.stop();
					mHttpDowntask = null;
				}
				misDownFinish = true;

				// Speeds up the timed progress so the bar catches up quickly once the file is
				// ready.
				speed=5;

				if( iState == StateData )
				{
					EnterNext();
				}
			}
			else if( msg.what == -1 )  // 文件下载出错，弹出更新对话框
			{
				boolean bNetworkOK = NetworkUtil.isNetworkAvailable(pContext);
				// With no network the failure is dropped and no dialog appears; Retry repeats the
				// same stage because iState is unchanged.
				if (bNetworkOK)
				{
					if( mHttpDowntask !=null )
					{
						mHttpDowntask.stop();
						mHttpDowntask = null;
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(pContext).setTitle("更新失败").setMessage("请检测网络重试");
					builder.setPositiveButton("重试",new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							downloadFile();
						}
					}).setNegativeButton("取消",new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							System.exit(0) ;
						}

					}).create();
					builder.show();
				}
			}
			else if( msg.what == 2 )  // 下载中。。。。。。
			{
				if( mProgress == null )
				{
					return;
				}

				int current = msg.arg1;
				int total = msg.arg2;
				// Float division avoids integer truncation: current 512 of total 2048 gives 0.25,
				// so the bar shows 25. A total of 0 gives infinity or NaN, which the int cast
				// turns into Integer.MAX_VALUE or 0.
				float fraction = current / (float)total;
				mProgressStatus = (int) (fraction * 100.0);

				Log.d(TAG, "mProgressStatus:" + mProgressStatus);
				mProgress.setProgress(mProgressStatus);
			}
			else if( msg.what == 3)  //  计时器
			{
				// Timer ticks matter only during the address stage; later ticks are ignored.
				if( iState == StateAddress )
				{
					if( mProgress != null )
					{
						Log.d(TAG, "mProgressStatus:" + mProgressStatus);
						mProgress.setProgress(mProgressStatus);
					}

					if ( mProgressStatus >= 100 && misDownFinish )
					{
						boolean bisNextState = true;
						String strFilePatch = FileUtil.GetAddressPath();
						String Filename  = FileUtil.GetAddressFileName();
						Util.readAddress(strFilePatch, Filename);

						String serVer = Util.getAddressValue("version");
						String LocalVer = FileUtil.GetDataVersion();

						Log.d(TAG, "serverVer:" + serVer);
						Log.d(TAG, "LocalVer:" + LocalVer);
						// Versions are split on dots and only the second field is compared, e.g.
						// server "1.3.5" against local "1.2.9" compares 3 with 2 and downloads the
						// data file; equal fields also download.
						String[] sV = serVer.split("\\.");
						String[] lV = LocalVer.split("\\.");
						PLog.d(TAG, "分割字符后， sV的长度："+sV.length+"，lV的长度: "+lV.length);


						int sV1 = Integer.parseInt(sV[1]);
						int lV1 = Integer.parseInt(lV[1]);

						// 服务器版本号不小于本地版本号时下载数据文件，否则直接进入下一个状态。
						if ( sV1 >= lV1)
						{
							bisNextState = false;
							// Switching to StateData before downloadFile makes that call pick the
							// data URL and skip starting another timer thread.
							iState = StateData;
							mDownTip.setText(R.layout.jpush_popwin_layout);
							downloadFile();
						}

						if( bisNextState )
						{
							EnterNext();
						}
					}
				}
			}
		}
	}

	private void EnterNext()
	{
		// -1 matches neither stage, so later success or timer messages cannot call EnterNext a
		// second time.
		iState = -1;
		mDownTip.setVisibility(View.INVISIBLE);
		mProgress.setVisibility(View.INVISIBLE);
		mStateMgr.changeState( GameInterface.GameContextStateID );
	}
	/**
	 * Created while this object is constructed, so its messages run on that thread's looper.
	 */
	private UpdateHandler mHandler = new UpdateHandler();

	public  void downloadFile()
	{
		Log.d(TAG, "下载文件");
		new  Thread()
		{
			public void run()
			{


				// Address stage: the configured HttpDataDownLoadPath base plus the file name, or a
				// fixed default when none is configured.
				if( iState == StateAddress )
				{
					filename = FileUtil.GetAddressFileName();
					String strHttpUrl = FileUtil.GetUrlByKey("HttpDataDownLoadPath");
					if( strHttpUrl.equals("") )
					{
						url = "http://203.0.113.10/res/res_mitest/assetbundlesforandroid/address.txt";
					}
					else
					{
						url = strHttpUrl + "assetbundlesforandroid/" +  filename;
					}

					downfile_savePath = FileUtil.GetAddressPath();
				}
				else
				{
					filename = FileUtil.GetDataDllName();
					String strHttpUrl = FileUtil.GetUrlByKey("HttpDataDownLoadPath");
					String strResUrl = Util.getAddressValue("res_url1");
					// Data stage: the res_url1 entry read from the address file wins and adds the
					// server version as a folder; otherwise the configured base, or a fixed
					// default.
					if (!strResUrl.equals(""))
					{
						url = strResUrl + "assetbundlesforandroid/" + Util.getAddressValue("version") + "/" + filename;
					}
					else if( strHttpUrl.equals("") )
					{
						url = "http://203.0.113.10/res/res_mitest/assetbundlesforandroid/0.1.19946/Assembly-CSharp.dll";
					}
					else
					{
						url = strHttpUrl + "assetbundlesforandroid/" +  filename;
					}
					downfile_savePath = FileUtil.GetDataDllPath();
				}

				misDownFinish = false;
				bisHttpDownFailOver = false;

				Log.d(TAG, "url :" + url);
				Log.d(TAG, "downfile_save :" + downfile_savePath + filename);


				// Removes an earlier copy so the download starts from nothing.
				if(FileUtil.fileExists(downfile_savePath + filename))
				{
					FileUtil.delete(downfile_savePath + filename);
				}
				// Progress, success and failure callbacks only post messages to mHandler, so view
				// and state changes happen on the handler's thread.
				mHttpDowntask = AsyncHttpUtils.download(url, downfile_savePath, filename,new DownProgrossCallback<ResponseBody<File>>() {


					public void start() {

						Log.d(TAG, "DownfileStart:");
					}

					public void finish() {
						Log.d(TAG, "DownfileFinish:");
					}

					@Override
					public void success(ResponseBody<File> responseBody) {
						Log.d(TAG, "Downfilesuccess:");
						Log.d(TAG, "result:" + responseBody.toString());
						Log.d(TAG, "result:" + responseBody.getResult().getName());
						Log.d(TAG, "result:" + responseBody.getResult().toString());

						Message msg=Message.obtain();
						msg.what=1;
						msg.obj=responseBody.getResult().getName();
						mHandler.sendMessage(msg);
					}

					@Override
					public void fail(Exception e, ResponseBody<File> responseBody) {
						Log.d(TAG, "fail:");
						Log.d(TAG, e.toString());
						Log.d(TAG, responseBody.toString());

						if( bisHttpDownFailOver == false )
						{
							Log.d(TAG, "bisHttpDownFailOverbisHttpDownFailOverbisHttpDownFailOverbisHttpDownFailOverbisHttpDownFailOverbisHttpDownFailOverbisHttpDownFailOverbisHttpDownFailOver");
							bisHttpDownFailOver = true;

							Message msg=Message.obtain();
							msg.what=-1;
							msg.obj="fail";
							mHandler.sendMessage(msg);
						}
					}

					public void download_current(long current, long total) {
						Log.d(TAG, "download_current:" + current);
						Log.d(TAG, "download_total:" + total);


						Message msg=Message.obtain();
						msg.what=2;
						// Byte counts are narrowed to int to fit the Message argument fields.
						msg.arg1=(int)current;
						msg.arg2=(int)total;
						msg.obj="download_current";
						mHandler.sendMessage(msg);
					}
				});
			}
		}.start();
		// Only the address stage gets the timer thread; it loops until mProgressStatus reaches
		// 100, sending message 3 after each step.
		if( iState == StateAddress )
		{
			new  Thread()
			{
				public void run()
				{
					while(mProgressStatus< 100) {

						hasData=hasData+speed*2;
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						mProgressStatus = hasData;//增加这个值，进度就会变长

						mHandler.sendEmptyMessage(3);//通知界面刷新进度条


					}

				}
			}.start();
		}
	}
}
