/*
 * Reads the CreateLogFiles value from the app's manifest meta-data and keeps it in the field.
 */
package com.rentano.games.comman;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class LogFilesMetaData {

	/* Meta-Data */
	String createLogFiles = "";

	public String readCreateLogFiles(Activity activity) {
		try {
			ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			// metaData is null when the manifest declares no meta-data, and the
			// NullPointerException catch turns that into a log line; a missing key stores null
			// instead.
			this.createLogFiles = bundle.getString("CreateLogFiles");
			System.out.println("CreateLogFiles : "+ createLogFiles);
		} 
		catch (PackageManager.NameNotFoundException e) {
			Log.e("Log Files Meta-Data", "Failed to load meta-data, NameNotFound: " + e.getMessage());
		}
		catch (NullPointerException e) {
			Log.e("Log Files Meta-Data", "Failed to load meta-data, NullPointer: " + e.getMessage());
		}
		// After a failure this returns the earlier value, which is the empty string on a first
		// call.
		return this.createLogFiles;
	}
}
