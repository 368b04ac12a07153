/*
 * Device-administrator receiver with static helpers that other code uses to reach the
 * DevicePolicyManager, ask the user to grant admin rights, set or clear the device password, and
 * check device-owner status. getManager returns null whenever this component is not an active
 * admin. The password helpers catch the resulting exception and return false, while isDeviceOwner
 * checks for null. The receiver callbacks log, and the disable request also returns a warning
 * string. A nested activity lays a full-screen overlay over the display through the window
 * manager, then sends the user to the home screen after a short delay.
 */
package com.pelmerio.androliv;

import com.pelmerio.mdm_lg_addon.ConfigResolver;
import com.pelmerio.mdm_lg_main.PelmerioLGAddon;
import com.pelmerio.mdm_lg_security.LLog;
import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import roboguice.RoboGuice;
import roboguice.activity.RoboActivity;

public class PelmerioDeviceAdminReceiver extends DeviceAdminReceiver {

    /**
     * Request code passed to startActivityForResult, so the caller's onActivityResult can
     * recognise the add-admin result.
     */
    public static final int DEVICE_ADMIN_INTENT = 1001;
	
	final Utils.ConfigurationChecker conf = Utils.ConfigurationChecker.getInstance();
    
    private static Handler flickerHandler = null;    
    static final int TIMER_INTERVAL_MSEC = 50;
 
    final ConfigResolver configResolver;
    
    private static int currentapiVersion = android.os.Build.VERSION.SDK_INT;

    static {
    	// Created once in the static initializer; the handler posts onto this dedicated background
    	// thread's looper.
    	HandlerThread handlerThread = new HandlerThread("GandalfHandlerThread");
    	handlerThread.start();
    	flickerHandler = new Handler(handlerThread.getLooper()); 
    }

    public PelmerioDeviceAdminReceiver(){
        // Casts whatever is bound to IConfigResolver to the concrete ConfigResolver; a different
        // binding fails here with ClassCastException.
        configResolver = (ConfigResolver) RoboGuice.getInjector(PelmerioLGAddon.getAppContext()).getInstance(IConfigResolver.class);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches admin broadcasts to the on... callbacks below.
        super.onReceive(context, intent);
    }
    
    /**
     * Returns null, rather than an inactive manager, when this receiver is not an enabled admin,
     * so every caller must handle null.
     */
    public static DevicePolicyManager getManager(){
    	DevicePolicyManager deviceManger = (DevicePolicyManager)PelmerioLGAddon.getAppContext().getSystemService(
    		    Context.DEVICE_POLICY_SERVICE);

    	if(!deviceManger.isAdminActive(getComponent())){
			deviceManger = null;
		}
		return deviceManger;
    }
    
    /**
     * Builds a fresh ComponentName from the application context on each call; it identifies this
     * receiver class to the policy manager.
     */
    public static ComponentName getComponent(){
    	Context context = PelmerioLGAddon.getAppContext();
    	return new ComponentName(context, PelmerioDeviceAdminReceiver.class);
    }
    
    /**
     * Opens the system add-admin screen; the outcome arrives in the parent's onActivityResult with
     * request code 1001.
     */
    public static void createDeviceAdminIntent(Activity parent) {
		Intent applyIntent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
	    applyIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, getComponent());
	    parent.startActivityForResult(applyIntent, DEVICE_ADMIN_INTENT);

	}
    
    /**
     * With admin inactive, getManager is null and the NullPointerException is caught, giving
     * false; any exception from resetPassword also gives false.
     */
    public static boolean setNewDevicePassword(final String pwd){
    	try{
    		getManager().resetPassword(pwd,
    				DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
    		return true;
    	}catch(Exception e){
    		return false;
    	}
    }
    
    /**
     * Same null and exception handling as setNewDevicePassword; here an empty password is passed
     * with the RESET_PASSWORD_REQUIRE_ENTRY flag.
     */
    public static boolean resetPass(){
    	try{
    		getManager().resetPassword("", DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);
    		return true;
    	}catch(Exception ex){
    		return false;
    	}
    }
    
    

    @Override
    public void onPasswordSucceeded(Context context, Intent intent){ 	
    	LLog.I(LLog.GetLogCategory("PelmerioDeviceAdminReceiver"), "Got good pin, setting pin and starting services");
    }
    
    @Override
    public CharSequence onDisableRequested(Context context, Intent intent){
    	LLog.I(LLog.GetLogCategory(), "User requested to disable device admin!");

        // The system shows the returned text to the user as a warning before admin rights are
        // removed.
        return context.getString(R.string.device_admin_disable_requested_warning);
    }     
    
    @Override
    public void onDisabled(Context context, Intent intent){
    	LLog.I(LLog.GetLogCategory(), "Got disabled!");
    }
   
    /**
     * Acquires and immediately releases a screen-bright wake lock, so no lock is held once the
     * method returns.
     */
    private void unlockScreen(){
    	PowerManager pm = (PowerManager) PelmerioLGAddon.getAppContext()
			    .getSystemService(Context.POWER_SERVICE);
			
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
			   "Pelmerio Filter");
			wl.acquire();
			wl.release();

    }
    
    private boolean isUserSetup() {
		
        RoboGuice.getInjector(PelmerioLGAddon.getAppContext()).injectMembers(this);

        // Credentials count as missing when either the username or the password is null or empty;
        // only when both are non-empty does this return true.
        if( configResolver.getProxyUsername() == null || configResolver.getProxyUsername().equals("") ||
            configResolver.getProxyPassword() == null || configResolver.getProxyPassword().equals("") ) {
			return false;
		}
		return true;
	}
    
 
	public static boolean isDeviceOwner(){
		DevicePolicyManager deviceManger = getManager();
        // Returns false without querying when admin is inactive; otherwise asks whether this
        // package is the device owner.
        return deviceManger!= null ? deviceManger.isDeviceOwnerApp(PelmerioLGAddon.getAppContext().getPackageName()) : false;
	}
	
	/**
	 * Covers the display with an inflated overlay, then switches to the home screen.
	 */
	public static class RestartPhoneActivity extends RoboActivity{
	    private WindowManager windowManager;
	    private LayoutInflater layoutInflater;
	    /**
	     * Static, so the view outlives activity instances: it is inflated and added once per
	     * process, and later launches only make it visible again.
	     */
	    private static View resetPasswordView;
	    private WindowManager.LayoutParams params;
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        windowManager = ((WindowManager)PelmerioLGAddon.getAppContext().getSystemService(Context.WINDOW_SERVICE));
	        layoutInflater = (LayoutInflater)PelmerioLGAddon.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // Full-screen overlay covering the whole display
	        params = new WindowManager.LayoutParams();
	        params.width = WindowManager.LayoutParams.MATCH_PARENT;
	        params.height = WindowManager.LayoutParams.MATCH_PARENT;
            // TYPE_PHONE places the view in a system window above ordinary activity windows.
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
	        params.format = PixelFormat.OPAQUE;
	        params.gravity = Gravity.FILL;
	        params.y=0;
	        params.x=0;
	        if(resetPasswordView==null) {
                resetPasswordView = layoutInflater.inflate(R.layout.block_screen_restart_device, null);
		        windowManager.addView(resetPasswordView, params);
	        }
            resetPasswordView.setVisibility(View.VISIBLE);
            // Created on the main thread, so the runnable runs there after 200 ms; finishing the
            // activity leaves the overlay up, because the view belongs to the window manager, not
            // the activity.
            Handler pause = new Handler();
            pause.postDelayed(new Runnable() {
                @Override
                public void run() {
                	Intent startMain = new Intent(Intent.ACTION_MAIN);
    		        startMain.addCategory(Intent.CATEGORY_HOME);
    		        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		        RestartPhoneActivity.this.startActivity(startMain);
    		        RestartPhoneActivity.this.finish();
                }
            }, 200);		        
	    }
	}
}
