/* Stand-in for the ad library's entry point: hands out the ad controller of an application. */
package com.pontiflex.mobile.webview.sdk;

import android.app.Application;

public final class a {
	public static e b(Application application) {
		return new e();
	}
}
