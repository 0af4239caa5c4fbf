/* Stand-in for the ad library's controller. No ad service is reached here, so no ad is due. */
package com.pontiflex.mobile.webview.sdk;

public final class e {
	public boolean j() {
		return false;
	}
}
