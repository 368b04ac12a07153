/*
 * Reads the signing certificates of a fixed other package through the package manager and logs
 * each signature's hash code. Any failure, including that package not being installed, is logged
 * as "not found" rather than thrown.
 */
package com.pelmerio.mdm_lg_security;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.pelmerio.mdm_lg_main.PelmerioLGAddon;

public class ActionSecurity {
	private void checkSign() {
		try {
			PackageInfo info = PelmerioLGAddon.getAppContext()
					.getPackageManager()
					.getPackageInfo("com.pelmerio.androliv",
							PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				Log.i("ActionSecurity", "Signature hashcode : "
						+ signature.hashCode());
			}
		} catch (Exception e) {
			Log.e("ActionSecurity", "Could not find the package");
		}
	}
}
