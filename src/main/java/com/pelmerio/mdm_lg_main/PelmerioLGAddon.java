/*
 * Application subclass that keeps a process-wide Context in a static field for classes that have
 * no Context of their own. attachBaseContext sets it first, and onCreate replaces it with the
 * application context after crash reporting starts. setAppContext lets callers overwrite it.
 */
package com.pelmerio.mdm_lg_main;

import android.app.Application;
import android.content.Context;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

import roboguice.RoboGuice;

@ReportsCrashes(formUri = "https://crash-reports.example:5984/acra-app/_design/acra-storage/_update/report", reportType = HttpSender.Type.JSON, httpMethod = HttpSender.Method.PUT, formUriBasicAuthLogin = "REPORTER_LOGIN", // optional
formUriBasicAuthPassword = "REPORTER_PASSWORD" // optional
)

public class PelmerioLGAddon extends Application {

	public static Context lgContext;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Receivers are made before onCreate and already ask RoboGuice for an injector
		RoboGuice.setUseAnnotationDatabases(false);
		// Set here, before onCreate, so code that runs earlier, such as LLog's static block
		// calling getAppContext, finds a non-null value.
		lgContext = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ACRA.init(this);
		lgContext = getApplicationContext();
	}

	public static Context getAppContext() {
		return lgContext;
	}

	public static void setAppContext(Context context) {
		lgContext = context;
	}
}
