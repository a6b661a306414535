/*
 * Holds the static state the game shares with the SDK: the activity from init_SDK, the game's
 * ResultHandler and the last role name. init_SDK must come first, because backToGame, Custom and
 * the role calls all use its activity. open_SDK then records the game and channel, stores the
 * handler and opens LoginActivity. The role calls hand server, level and name to RoleRequest;
 * levelup reuses the server id and name saved by an earlier createplayer or login.
 */
package com.velrobex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.velrobex.account.RoleRequest;
import com.velrobex.activity.FloatingService;
import com.velrobex.activity.LoginActivity;
import com.velrobex.activity.RoleActivity;
import com.velrobex.common.GameValue;
import com.velrobex.common.ResultHandler;
import com.velrobex.function.ResourceHelper;

import org.json.JSONObject;

import java.util.Locale;

/**
 * The SDK's entry points for the game: start-up, login, the user centre and the role reports.
 */
public class ifunSDK {
	private static final String TAG = "ifunSDK";

	private static Activity activity;
	// Gets {"loginid":..,"token":..} when the player goes back to the game.
	private static ResultHandler resultHandler;
	private static String roleName = "";

	public static void init_SDK(Activity paramActivity) {
		activity = paramActivity;
		GameValue.initDevice(paramActivity);
		GameValue.initScreen(paramActivity.getWindowManager().getDefaultDisplay());
		Locale locale = Locale.getDefault();
		GameValue.setCountry(locale.getCountry());
		GameValue.setLanguage(locale.getLanguage());
		GameValue.setLanguageTag(locale.toLanguageTag());
		// The request classes send this text on a refused connection, so it is unset until
		// init_SDK runs.
		GameValue.ErrorString = paramActivity.getString(
				ResourceHelper.getResourceId(paramActivity, "string", "network_error"));
		try {
			ApplicationInfo info = paramActivity.getPackageManager().getApplicationInfo(
					paramActivity.getPackageName(), PackageManager.GET_META_DATA);
			// The host is overridden only when SDK_HOST meta-data is present; otherwise GameValue
			// keeps its own.
			if (info.metaData != null && info.metaData.getString("SDK_HOST") != null)
				GameValue.setHost(info.metaData.getString("SDK_HOST"));
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "no application info", e);
		}
	}

	public static void open_SDK(Activity paramActivity, int gameId, int channelId, boolean release,
			ResultHandler handler) {
		GameValue.setGameInfo(gameId, channelId);
		GameValue.setReleaseMode(release);
		resultHandler = handler;
		paramActivity.startActivity(new Intent(paramActivity, LoginActivity.class));
	}

	public static Activity getActivity() {
		return activity;
	}

	/**
	 * Hands the login to the game and shows the floating button over it.
	 */
	public static void backToGame() {
		// The floating service starts even when no handler has been set.
		activity.startService(new Intent(activity, FloatingService.class));
		if (resultHandler == null)
			return;
		try {
			JSONObject result = new JSONObject();
			result.put("loginid", GameValue.getLoginid());
			result.put("token", GameValue.getToken());
			resultHandler.HandlerResult(result.toString());
		} catch (Exception e) {
			Log.e(TAG, "backToGame", e);
		}
	}

	/**
	 * Replaces the handler given to open_SDK, so later backToGame calls report to this one.
	 */
	public static void Custom(ResultHandler handler) {
		resultHandler = handler;
		Intent intent = new Intent(activity, RoleActivity.class);
		intent.putExtra("Kind", 0);
		activity.startActivity(intent);
	}

	public static void createplayer(int serverId, String name, String roleId) {
		GameValue.setServerId(serverId);
		roleName = name;
		new RoleRequest(activity).createGameRole(serverId, name, roleId);
	}

	public static void login(int serverId, int roleLevel, String name) {
		GameValue.setServerId(serverId);
		roleName = name;
		new RoleRequest(activity).loginRole(serverId, roleLevel, name);
	}

	public static void levelup(int roleLevel) {
		// roleName comes from the last createplayer, login or rename, or is "" if none has run.
		new RoleRequest(activity).updateRole(GameValue.getServerid(), roleLevel, roleName);
	}

	public static void stage(String passStageId) {
		Log.i(TAG, "stage passed: " + passStageId);
	}

	/**
	 * Unlike createplayer and login, rename does not update the stored server id.
	 */
	public static void rename(int serverId, String name, String roleId) {
		roleName = name;
		new RoleRequest(activity).renameRole(serverId, roleId, name);
	}
}
