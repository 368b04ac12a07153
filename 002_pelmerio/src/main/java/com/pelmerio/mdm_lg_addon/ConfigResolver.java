package com.pelmerio.mdm_lg_addon;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelmerio.mdm_lg_main.Defaults;
import com.pelmerio.mdm_lg_main.PelmerioLGAddon;
import com.pelmerio.mdm_lg_security.LLog;

import java.util.Arrays;
import java.util.List;

class ConfigResolver {

    private SharedPreferences sharedPreferences;

    private void callShared(){
        sharedPreferences = PelmerioLGAddon.getAppContext().getSharedPreferences("pelmerio", Context.MODE_PRIVATE);

    }

    boolean isAesEnabled(){
        callShared();
        return sharedPreferences.getBoolean("aes.enabled.key",false);
    }
    String getAesKey() throws Exception{
        callShared();
        return sharedPreferences.getString("aes.key", "1111111111111");
    }
    String getListenRelayPort(){
        callShared();
        return sharedPreferences.getString("5566","5566");
    }
    String getListenConnectPort(){
        callShared();
        return sharedPreferences.getString("5567","5567");
    }
    private String getProxyIP(){
        callShared();
        return sharedPreferences.getString("proxy.ip",null);
    }
    private int getProxyPort(){
        callShared();
        return Integer.parseInt(sharedPreferences.getString("proxy.ip","5000"));
    }
    String getProxyUsername(){
        callShared();
        return sharedPreferences.getString("proxy.username","");
    }
    String getProxyPassword(){
        callShared();
        return sharedPreferences.getString("proxy.password",null);
    }

    String getRedsocksRemoteIP(){
        callShared();
        return getProxyIP();
    }

    int getRedsocksRemotePort(){
        callShared();
        return getProxyPort();
    }

    void addAppsToList(String appsList) {

        LLog.D(LLog.GetLogCategory(),"Apps list: "+ appsList);

        if(Defaults.OLD_APPS_LIST == null){
            Defaults.OLD_APPS_LIST.addAll(Defaults.NEW_APPS_LIST);
        } else {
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
        sharedPreferences.edit().putString("function.mode", value).apply();
    }

    public String getFunctionMode() {
        callShared();
        return sharedPreferences.getString("function.mode","uninstall");
    }
}
