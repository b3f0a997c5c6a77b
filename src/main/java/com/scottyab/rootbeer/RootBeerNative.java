/*
 * Loads the tool-checker native library once at class load, and a records whether that load
 * succeeded.
 */
package com.scottyab.rootbeer;

import com.scottyab.rootbeer.util.QLog;

public class RootBeerNative {

	static boolean a = false;

	static {
		try {
			System.loadLibrary("tool-checker");
			a = true;
		}catch (UnsatisfiedLinkError e){
			// Here a stays false; native method calls would throw UnsatisfiedLinkError, so a()
			// reports availability.
			QLog.e(e);
		}
	}

	//declare native methods
	public native int setLogDebugMessages(boolean showDebugLogMessages);
	public native int checkForRoot(Object[] pathArray);

	public boolean a(){
		return a;
	}

}
