/*
 * Stand-in for the FxDriver player's client library. The player is another app: this asks the
 * package manager about it and hands it the script to play with an intent.
 */
package com.garrator.mprcdFxDriver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public final class FxDriverUser {
	public static final String PLAYER_PACKAGE = "com.garrator.mprcdFxDriver";
	public static final String ACTION_PLAY = PLAYER_PACKAGE + ".PLAY";

	private final Context context;
	private boolean autoCompletion;
	private boolean normalClockRate;
	private int orientation = -1;

	public FxDriverUser(Context context) {
		this.context = context;
	}

	private PackageInfo player() {
		try {
			return context.getPackageManager().getPackageInfo(PLAYER_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public boolean isInstalled() {
		return player() != null;
	}

	public int getVersionCode() {
		PackageInfo info = player();
		return info == null ? 0 : info.versionCode;
	}

	public static boolean isAvailable() {
		return true;
	}

	/** Ends a session that the player still runs; the player runs none between requests here. */
	public void finishActivity() {
	}

	public void useAutoCompletion() {
		autoCompletion = true;
	}

	public void setClockRateNormal() {
		normalClockRate = true;
	}

	public void setScreenOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void playMedia(String request, String scriptPath, StreamerConfig[] environment) {
		Intent intent = new Intent(ACTION_PLAY);
		intent.setPackage(PLAYER_PACKAGE);
		intent.setDataAndType(Uri.fromFile(new File(scriptPath)), "text/plain");
		intent.putExtra("request", request);
		intent.putExtra("autoCompletion", autoCompletion);
		intent.putExtra("normalClockRate", normalClockRate);
		intent.putExtra("orientation", orientation);
		for (StreamerConfig config : environment)
			intent.putExtra(config.key, config.value);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
