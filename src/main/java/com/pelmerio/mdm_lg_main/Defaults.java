/*
 * Holds the shared string constants of the add-on: command names that select an action, default
 * redirect, proxy port and key values, and the shared-preferences file name with the keys stored
 * in it. Everything is static, so any class reads the same values without creating an instance.
 * The two app lists are the only mutable state, and every caller in the process shares them.
 */
package com.pelmerio.mdm_lg_main;

import java.util.ArrayList;
import java.util.List;

public class Defaults {
	/**
	 * The strings mix dotted and underscored forms, so code comparing them must use the exact text
	 * here, not text built from a constant's name.
	 */
	public static final String SET_DEFAULTS = "set.defaults";
	public static final String ACTIVATE_DEVICE_ADMIN = "activate.device.admin";
	public static final String DEACTIVATE_DEVICE_ADMIN = "deactivate.device.admin";
	public static final String TEST_REDIRECT = "test.redirect";
	public static final String DEVICE_ADMIN_ACTIVE = "device.admin.active";
	public static final String DEVICE_ADMIN_INACTIVE = "device.admin.inactive";
	public static final String BLOCK_DEVICE_ADMIN = "block_device_admin";
	public static final String UNBLOCK_DEVICE_ADMIN = "unblock_device_admin";
	public static final String UNINSTALL_ADDON = "uninstall.addon";
	/**
	 * The constant name ends in TRY but its value does not, and callers only ever see the value.
	 */
	public static final String FACTORY_RESET_PIN_TRY = "factory_reset_pin";
	public static final String ACTIVATE_VPN = "activate.vpn";
	
	public static final String DISABLE_ADB = "disable_adb";
	public static final String ENABLE_ADB = "enable_adb";
	
	public static final String DISABLE_APP_REINSTALL = "disable_app_reinstall";
	public static final String ENABLE_APP_REINSTALL = "enable_app_reinstall";
	
	public static final String ENABLE_FACTORY_RESET = "enable_factory_reset";
	public static final String DISABLE_FACTORY_RESET = "disable_factory_reset";

	public static final String ENABLE_PROXY = "enable_proxy";
	public static final String DISABLE_PROXY = "disable_proxy";
	
	public static final String ENABLE_TASK_MANAGER = "enable_task_man";
	public static final String DISABLE_TASK_MANAGER = "disable_task_man";
	
	public static final String DISABLE_UNKWNOWN_SOURCES = "disable_unknown_sources";
	public static final String ENABLE_UNKWNOWN_SOURCES = "enable_unknown_sources";
	
	public static final String INSTALL_SSL_CERT = "install_ssl_cert";
	
	public static final String MANAGE_APPS = "manage_apps";
	public static final String DISABLE_CLEAR_DATA_APP = "disable_clear_data_app";
	public static final String ENABLE_CLEAR_DATA_APP = "enable_clear_data_app";
	public static final String DISABLE_SAFEMODE = "disable_safemode";
	public static final String ENABLE_SAFEMODE = "enable_safemode";
	public static final String RESTRICT_BACKGROUND_DATA = "restrict_background_data";
	public static final String DISABLE_DOWNLOAD_MODE = "disable_download_mode";
	
	public static final String DEFAULT_REDIRECT_CHAIN = "pelmerio_redirect";
	/**
	 * Ports are kept as strings, so a caller needing a number must parse them; 5000, 5566 and 5567
	 * are three separate ports.
	 */
	public static final String DEFAULT_PROXY_PORT = "5000";
	public static final String DEFAULT_PROXY_RELAY_PORT = "5566";
	public static final String DEFAULT_PROXY_CONNECT_PORT = "5567";
	
	public static final String DEFAULT_AES_KEY = "1111111111111";


	/**
	 * Plain ArrayLists with no synchronization, created once when the class loads and shared by
	 * the whole process; their contents last only as long as the process.
	 */
	public static List<String> OLD_APPS_LIST = new ArrayList<String>();
	public static List<String> NEW_APPS_LIST = new ArrayList<String>();

	// Storage
	public static final String SHARED_PREFERENCES = "pelmerio";
	/**
	 * Keys for entries in the preferences file named by SHARED_PREFERENCES; some use the same
	 * dotted style as the command names, so keep the two sets distinct.
	 */
	public static final String PROXY_IP_KEY = "proxy.ip";
	public static final String PROXY_USERNAME_KEY = "proxy.username";
	public static final String PROXY_PASSWORD_KEY = "proxy.password";
	public static final String PROXY_PORT_KEY = "proxy.port";
	public static final String FUNCTION_MODE = "function.mode";
	
	public static final String AES_ENABLED_KEY = "aes.enabled.key";
	public static final String AES_KEY = "aes.key";
	
	public static final String CERTIFICATE_PATH = "certificate.path";
	public static final String CERTIFICATE_NAME = "certificate.name";
	
}
