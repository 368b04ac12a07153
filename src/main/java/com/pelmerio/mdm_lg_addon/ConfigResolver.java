/*
 * Reads and writes the addon's settings. Proxy, AES and listen-port values come from the private
 * SharedPreferences file "pelmerio", with fallbacks from Defaults, while the managed-app lists
 * live in static fields of Defaults. No state is kept between calls, because each accessor reopens
 * the preferences first. As a result, every new ConfigResolver, whether from get_instance or new,
 * sees the same data.
 */
package com.pelmerio.mdm_lg_addon;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelmerio.androliv.IConfigResolver;
import com.pelmerio.mdm_lg_main.Defaults;
import com.pelmerio.mdm_lg_main.PelmerioLGAddon;
import com.pelmerio.mdm_lg_security.LLog;

import java.util.Arrays;
import java.util.List;

public class ConfigResolver implements IConfigResolver {

    /**
     * Returns a new object on every call; sharing is not needed because the state lives in
     * SharedPreferences and Defaults.
     */
    public static ConfigResolver get_instance() {
        return new ConfigResolver();
    }

    private SharedPreferences sharedPreferences;

    /**
     * Requires PelmerioLGAddon's app context to be set first, as ActionReceiver.onReceive does.
     */
    private void callShared(){
        sharedPreferences = PelmerioLGAddon.getAppContext().getSharedPreferences("pelmerio", Context.MODE_PRIVATE);

    }

    boolean isAesEnabled(){
        callShared();
        return sharedPreferences.getBoolean("aes.enabled.key",false);
    }
    String getAesKey() throws Exception{
        callShared();
        return sharedPreferences.getString("aes.key", Defaults.DEFAULT_AES_KEY);
    }
    String getListenRelayPort(){
        callShared();
        // Looked up under the key "5566"; when that key is unset, the Defaults relay port is
        // returned.
        return sharedPreferences.getString("5566",Defaults.DEFAULT_PROXY_RELAY_PORT);
    }
    String getListenConnectPort(){
        callShared();
        return sharedPreferences.getString("5567",Defaults.DEFAULT_PROXY_CONNECT_PORT);
    }
    public String getProxyHost(){
        callShared();
        return sharedPreferences.getString("proxy.ip",null);
    }
    int getProxyPort(){
        callShared();
        // The port is stored as a string and parsed here, so a non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(sharedPreferences.getString("proxy.port",Defaults.DEFAULT_PROXY_PORT));
    }
    public String getProxyUsername(){
        callShared();
        // The username falls back to an empty string, while the host and password fall back to
        // null.
        return sharedPreferences.getString("proxy.username","");
    }
    public String getProxyPassword(){
        callShared();
        return sharedPreferences.getString("proxy.password",null);
    }

    String getPolicyUrl(){
        callShared();
        return sharedPreferences.getString("policy.url",null);
    }

    /**
     * The redsocks remote endpoint is the same as the proxy host and port.
     */
    String getRedsocksRemoteIP(){
        callShared();
        return getProxyHost();
    }

    int getRedsocksRemotePort(){
        callShared();
        return getProxyPort();
    }

    /**
     * Rotates the lists: the current NEW_APPS_LIST is copied into OLD_APPS_LIST, then the
     * comma-separated input replaces NEW_APPS_LIST. For input " a,b " the new list is [a, b], but
     * trim only strips the ends of the whole string, so "a, b" would keep " b" with its space.
     * Arrays.asList gives a fixed-size list.
     */
    void addAppsToList(String appsList) {

        LLog.D(LLog.GetLogCategory(),"Apps list: "+ appsList);

        if(Defaults.OLD_APPS_LIST == null){
            Defaults.OLD_APPS_LIST.addAll(Defaults.NEW_APPS_LIST);
        } else {
            // Clearing first makes OLD_APPS_LIST hold exactly the previous new list instead of
            // piling up entries.
            Defaults.OLD_APPS_LIST.clear();
            Defaults.OLD_APPS_LIST.addAll(Defaults.NEW_APPS_LIST);
            Defaults.NEW_APPS_LIST = Arrays.asList(appsList.trim().split(","));
        }

        LLog.D(LLog.GetLogCategory(),"Old Apps list: "+ Defaults.OLD_APPS_LIST);
        LLog.D(LLog.GetLogCategory(),"New Apps list: "+ Defaults.NEW_APPS_LIST);
    }

    List<String> getNewAppsList(){
        return Defaults.NEW_APPS_LIST;
    }

    List<String> getOldAppsList(){
        return Defaults.OLD_APPS_LIST;
    }

    public void setFunctionMode(String value){
        callShared();
        // apply writes to disk asynchronously, but the in-memory value is visible to
        // getFunctionMode at once.
        sharedPreferences.edit().putString("function.mode", value).apply();
    }

    public String getFunctionMode() {
        callShared();
        // Falls back to "uninstall" when no mode has been stored.
        return sharedPreferences.getString("function.mode","uninstall");
    }
}
