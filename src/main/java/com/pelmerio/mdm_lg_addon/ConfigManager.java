/*
 * Builds redsocks configuration text from the proxy settings that ConfigResolver holds. A second
 * method starts a one-shot top command through Runtime.exec and closes its output without reading
 * it.
 */
package com.pelmerio.mdm_lg_addon;

import com.pelmerio.mdm_lg_security.LLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ConfigManager {

	/**
	 * Produces two redsocks sections that share the remote host, port and credentials and differ
	 * only in local listen port (relay versus connect) and proxy type. With AES on, both sections
	 * use http-aes-connect with aes_secret; otherwise the first uses http-relay and the second
	 * http-connect. For example, a stored proxy port of 8080 gives "port = 8080;" in both.
	 */
	private String generateRedsocksConfigFile() throws Exception{
		String configFile;
		// Each getter reloads SharedPreferences, so the text reflects the values stored at the
		// moment of the call.
		ConfigResolver configResolver = new ConfigResolver();

		if(configResolver.isAesEnabled()){
			configFile = "base {\n"+
			            "daemon = on;\n"+
			            "redirector = iptables;\n"+
			            "}\n"+
						"redsocks {\n"+
						  "local_ip = 0.0.0.0;\n"+
						  "local_port = "+ configResolver.getListenRelayPort() + ";\n"+
						  "ip = "+ configResolver.getRedsocksRemoteIP() +";\n"+ 
						  "port = "+ configResolver.getRedsocksRemotePort() + ";\n"+
						  "type = http-aes-connect;\n"+
						  "aes_secret = \"" + configResolver.getAesKey() + "\";\n"+
						  "login = \"" + configResolver.getProxyUsername() + "\";\n"+
  						  "password = \"" + configResolver.getProxyPassword() + "\";\n"+
						"}\n"+
						"redsocks {\n"+
						  "local_ip = 0.0.0.0;\n"+
						  "local_port = "+ configResolver.getListenConnectPort() +";\n"+
						  "ip = "+ configResolver.getRedsocksRemoteIP() +";\n"+
		 		 	      "port = "+ configResolver.getRedsocksRemotePort() +";\n"+
						  "type = http-aes-connect;\n"+
						  "aes_secret = \"" + configResolver.getAesKey() + "\";\n"+
						  "login = \"" + configResolver.getProxyUsername() + "\";\n"+
						  "password = \"" + configResolver.getProxyPassword() + "\";\n"+
						"}\n";
		} else {
			configFile = "base {\n"+
		            "daemon = on;\n"+
		            "redirector = iptables;\n"+
		            "}\n"+
					"redsocks {\n"+
					  "local_ip = 0.0.0.0;\n"+
					  "local_port = "+ configResolver.getListenRelayPort() +";\n"+
					  "ip = "+ configResolver.getRedsocksRemoteIP() +";\n"+
					  "port = "+ configResolver.getRedsocksRemotePort() +";\n"+
					  "type = http-relay;\n"+
					  "login = \"" + configResolver.getProxyUsername() + "\";\n"+
					  "password = \"" + configResolver.getProxyPassword() + "\";\n"+
					"}\n"+
					"redsocks {\n"+
					  "local_ip = 0.0.0.0;\n"+
					  "local_port = "+ configResolver.getListenConnectPort() +";\n"+
					  "ip = "+ configResolver.getRedsocksRemoteIP() +";\n"+
					  "port = "+ configResolver.getRedsocksRemotePort() +";\n"+
					  "type = http-connect;\n"+
					  "login = \"" + configResolver.getProxyUsername() + "\";\n"+
					  "password = \"" + configResolver.getProxyPassword() + "\";\n"+
					"}\n";
		}
		return configFile;
	}
	
    public void activateLSocks(){
        try{
	        // -n 1 -d 1 asks top for a single iteration with a one-second delay; the output stream
	        // is closed and the process destroyed straight after.
	        Process process = Runtime.getRuntime().exec("top -n 1 -d 1");

	        BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()));
	        stdInput.close();
	        process.destroy();
 
	        
	    } catch (Exception e) {
	        // Errors are logged and printed rather than rethrown, so the caller gets no sign of a
	        // failure.
	        LLog.E(LLog.GetLogCategory(),"Failed to start livsocks" + e);
	        e.printStackTrace();
	    }
    }
}
