/*
 * Reconciles a version string stored in app data with the one packaged in the apk. It deletes the
 * cached dll when the stored record is missing, empty, or older at some level, then writes the apk
 * version into the stored file. enter() runs the comparison only when the apk version is
 * non-empty, then asks the state manager for the platform SDK state. exit() drops the three
 * references it was built with.
 */
package com.zaltanex.game;

import com.zaltanex.base.FileUtil;
import com.zaltanex.base.IGameActivity;
import com.zaltanex.base.IGameActivityState;
import com.zaltanex.base.IStateManager;
import com.zaltanex.base.PLog;
import com.zaltanex.base.Util;

public class MuXingUpdateState implements IGameActivityState {
	public static final String TAG = "CatDog"
			+ MuXingUpdateState.class.getSimpleName();

	private IStateManager mStateMgr;
	private IGameActivity mGameActivity;
	private GameInterface.IMuXingUpdateStateCallback mCallback;

	@Override
	public void enter() {
		PLog.d(TAG, "enter MuXingUpdateState");

		String apkVerCode = FileUtil.GetApkVersionCode();
		PLog.d(TAG, "apk内version内容:" + apkVerCode);
		if (!Util.stringIsNullOrEmpty(apkVerCode)) {
			PLog.d(TAG, "只有apk内部存在version文件后才能执行对比删除dll文件");
			CompareVersionAndDeleteDll();
		} else {
			PLog.d(TAG, "只有apk内部不存在version文件，到这一步就错了");
		}
		// Reached whether or not the comparison ran, so a missing apk version file still moves on
		// to SDK setup.
		mStateMgr.changeState(GameInterface.PlatformSDKStateID);
	}

	@Override
	public void exit() {
		mStateMgr = null;
		mGameActivity = null;
		mCallback = null;
		PLog.d(TAG, "exit MuXingUpdateState");
	}

	public MuXingUpdateState(IStateManager pStateMgr,
			IGameActivity pGameActivity, GameInterface.IMuXingUpdateStateCallback pCallback) {
		mStateMgr = pStateMgr;
		mGameActivity = pGameActivity;
		mCallback = pCallback;
	}

	
	/*
	 * 当保存在手机内存中的version和apk中的version不一致的时候删除本地dll
	 * 
	 * 1 保存在手机内存中的verison不存在，直接删除dll文件，并创建version文件
	 * 
	 * 2 保存在手机内存中的version和apk中的version不一致, 而且任何一级版本有更新就需要删除dll，然后更新版本号
	 * */
	public void CompareVersionAndDeleteDll() {
		String dVerPath = FileUtil.GetDataVersionPath();
		// The dll location is the data dll directory and the dll file name concatenated directly,
		// with no separator added here.
		String dDllPath = FileUtil.GetDataDllPath() + FileUtil.GetDataDllName();
		String apkVersionCode = FileUtil.GetApkVersionCode();
		PLog.d(TAG, "内部存储version文件路径：" + dVerPath + ";apk内version文件路径:"
				+ apkVersionCode + "; 内部存储dll文件:" + dDllPath);
		// 如果内部存储文件path不存在
		if (Util.stringIsNullOrEmpty(dVerPath) || !FileUtil.fileExists(dVerPath)) {

			PLog.d(TAG, "内部存储version文件不存在...");
			// 内部存储文件不存在，直接删除dll文件，并且创建新的version文件
			try {

				if (Util.stringIsNullOrEmpty(dDllPath)
						|| !FileUtil.fileExists(dDllPath)) {
					PLog.d(TAG, "dll文件不存在");
				} else {
					PLog.d(TAG,
							"内部存储version不存在，但是Dll文件存在，需要删除dll文件，并且创建version文件");
					FileUtil.delete(dDllPath);
					PLog.d(TAG, "删除dll文件后，dll文件是否还存在："
							+ FileUtil.fileExists(dDllPath));
				}

				PLog.d(TAG, "需要创建内部version文件, apk内部version版本号:"
						+ apkVersionCode);

				// Written whether or not a dll was found, so the first run records the current apk
				// version as the baseline for later comparisons.
				FileUtil.writeDataStringToFile(dVerPath, apkVersionCode);

				if (FileUtil.fileExists(dVerPath)) {
					PLog.d(TAG, "创建内部version文件成功");
				} else {
					PLog.d(TAG, "创建内部version文件失败");
				}

			} catch (Exception e) {
				// Any failure is only printed; enter() still proceeds to the next state.
				e.printStackTrace();
			}

		} else {
			// 如果内部存储文件path存在
			PLog.d(TAG, "内部存储version文件存在...");

			// 根据apk版本和data版本不同进行操作
			try {

				// data version
				String dataVersionCode = FileUtil
						.readDataFileToString(dVerPath);

				PLog.d(TAG, "内部存储version号:" + dataVersionCode
						+ "; apk包内version号:" + apkVersionCode);

				// An empty stored file is treated as older than any apk version, so an existing
				// dll is deleted without comparing levels.
				if (Util.stringIsNullOrEmpty(dataVersionCode)) {
					PLog.d(TAG, "data version code 为空，需要删除dll文件");
					// 删除dll
					if (!Util.stringIsNullOrEmpty(dDllPath)
							&& FileUtil.fileExists(dDllPath)) {
						PLog.d(TAG,
								"内部存储version和Dll文件都存在；并且version更新了，需要删除dll文件");
						FileUtil.delete(dDllPath);
						PLog.d(TAG, "删除dll文件后，dll文件是否还存在："
								+ FileUtil.fileExists(dDllPath));
					}
				} else {
					PLog.d(TAG, "data version code 不为空");
					// 对比版本号
					String[] dV = dataVersionCode.split("\\.");
					// Both strings split on literal dots. A non-numeric part makes parseInt below
					// throw NumberFormatException. The catch at the end swallows it, so neither
					// the dll deletion nor the version rewrite that follows takes place.
					String[] aV = apkVersionCode.split("\\.");

					PLog.d(TAG, "分割字符后， dv的长度：" + dV.length + "，av的长度: "
							+ aV.length);

					// 如果内部存储version<apk version 那么删除dll文件，并且更新version 进行更新
					// Any level of the apk version above the stored one counts; a level the stored
					// version lacks counts as 0.
					boolean apkNewer = false;
					// Levels are compared one by one, not as a whole number. Stored 1.2 vs apk
					// 1.2.1 sets apkNewer at i = 2, where the missing stored level counts as 0 and
					// 1 > 0. Stored 2.0 vs apk 1.5 also sets it, via 5 > 0 at the second level.
					// Stored levels beyond the apk's length are never read.
					for (int i = 0; i < aV.length; i++)
						apkNewer |= Integer.parseInt(aV[i]) > (i < dV.length ? Integer.parseInt(dV[i]) : 0);
					if (apkNewer) {

						PLog.d(TAG, "内部version号：" + dataVersionCode + "; apk内version号：" + apkVersionCode);

						if (Util.stringIsNullOrEmpty(dDllPath)
								|| !FileUtil.fileExists(dDllPath)) {
							PLog.d(TAG, "dll文件不存在");
						} else {
							PLog.d(TAG,
									"内部存储version和Dll文件都存在；并且version更新了，需要删除dll文件");
							FileUtil.delete(dDllPath);
							PLog.d(TAG, "删除dll文件后，dll文件是否还存在："
									+ FileUtil.fileExists(dDllPath));
						}
					}
				}

				// 如果内部存储version为空或者不等于apk包内的version，那么更新内部version文件

				if (Util.stringIsNullOrEmpty(dataVersionCode)
						|| !dataVersionCode.equals(apkVersionCode)) {
					// Any textual difference triggers the rewrite, including an older apk. Stored
					// 1.3 vs apk 1.2 keeps the dll but records 1.2.
					PLog.d(TAG, "如果和apk内version不相同,需要更新version号");
					dataVersionCode = apkVersionCode;
					FileUtil.writeDataStringToFile(dVerPath, dataVersionCode);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
