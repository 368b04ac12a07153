package com.pelmerio.mdm_lg_main;

import android.app.Application;
import android.content.Context;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

@ReportsCrashes(formUri = "http://crash-reports.example:5984/acra-app/_design/acra-storage/_update/report", reportType = HttpSender.Type.JSON, httpMethod = HttpSender.Method.PUT, formUriBasicAuthLogin = "REPORTER_LOGIN", // optional
formUriBasicAuthPassword = "REPORTER_PASSWORD" // optional
)

public class PelmerioLGAddon extends Application {

	public static Context lgContext;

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
