/*
 * Loads the native library megjb when the application process starts.
 */
package org.cocos2dx.xell;

import android.app.Application;

public class MyApplication extends Application {
	@Override
	public void onCreate() {
		// 加载本地库megjb
		System.loadLibrary("megjb");
	}
}
