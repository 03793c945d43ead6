/*
 * Reports whether an app with one fixed package name is installed. It scans the current Unity
 * activity's installed applications on the first call and returns the cached answer after that.
 */
package com.welronix.unityjavabridge;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

import java.util.List;

public class TestDeviceHelper {

	/**
	 * Set after the first scan, so the answer is never recomputed during the process.
	 */
	private static boolean hasSearchedThroughInstalledApps = false;
	private static boolean isTestDevice = false;
	
	public static boolean isTestDevice() {
		// The installed-app scan runs only once; the result is cached afterwards
		if (!hasSearchedThroughInstalledApps) {
			List<ApplicationInfo> packages = UnityPlayer.currentActivity.getPackageManager().getInstalledApplications( PackageManager.GET_META_DATA );
			
			for( ApplicationInfo packageInfo : packages ) {
				if (packageInfo.packageName.equals("com.welronix.testdevicesupport.KYPzuIsbkFdIhPI6o2QT")) {
					isTestDevice = true;
					break;
				}
			}
			
			hasSearchedThroughInstalledApps = true;
		}
		
		return isTestDevice;
	}
	
}
