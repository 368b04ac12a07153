/*
 * Holds a device policy configuration as raw string arrays and flags, and turns those strings into
 * compiled matching rules. createRules first strips null and blank entries from the raw arrays
 * through CheckListNeedsCleaning and CleanList. It then builds the app, address and domain-pattern
 * lists, adding fixed entries such as this app's own package name, the private address ranges and
 * the proxy host. The raw arrays and the derived lists are separate state, so after a raw array
 * changes, createRules must run again for the lists to match it. validate checks only the four
 * address arrays, and equals compares the raw arrays and flags, not the derived lists.
 */
package com.pelmerio.androliv;

import com.pelmerio.mdm_lg_addon.ConfigResolver;
import com.pelmerio.mdm_lg_main.PelmerioLGAddon;
import com.pelmerio.mdm_lg_security.LLog;
import com.pelmerio.androliv.vpn.RemoteConfigAddressRule;
import com.pelmerio.androliv.vpn.RemoteConfigAppRule;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;

public class RemoteConfig {
    /**
     * Set to the empty string by the constructor and included in equals, so two configs whose err
     * text differs are unequal.
     */
    String err;

    String[] iptables_bypass_exceptions = {};

    String[] ip6tables_bypass_exceptions = {};
    String[] _domain_bypass_exception = {};
    String[] _domain_mms_bypass_exception = {};
    String[] _domain_useragent_bypass_exception = {};

    String[] app_bypass_exceptions = {};
    String[] app_push_install_rules = {};
    /**
     * Entries here are regular expressions, not package names: createRules compiles each one with
     * Pattern.compile instead of passing it to RemoteConfigAppRule.FromRule, so every entry must
     * be a valid Java regex.
     */
    private String[] app_bypass_iab_block_exceptions = {
            ".*\\.google\\..*",
            ".*\\.bing\\..*",
            ".*\\.facebook\\..*",
            ".*\\.yahoo\\..*",
            ".*\\.duckduckgo\\..*",
            ".*\\.dogpile\\..*"
    };

    String[] iptables_block_exceptions = {};
    String[] ip6tables_block_exceptions = {};

    String[] app_block_exceptions = {};

    String[] app_install_allow_rules = {};
    String[] app_install_block_rules = {};
    String[] _blist = {};
    String app_mode = "uninstall";
    boolean allow_adb;
    boolean allow_app_unknown_sources;
    boolean allow_change_credentials;
    boolean duplicate_imei=false;
    String _debug_log = "Off";
    boolean _allow_hotspot=true;
    String _selfaction;
    boolean _otaupdate = true;
    boolean _otaupdateapk = true;
    boolean _taskmanager = false;
    boolean _whatsappimages = true;
    boolean _whatsappimagesfiltered = true;
    boolean _whatsappvideos = true;
    boolean _whatsappstatus = true;
    boolean _whatsappstatusfiltered = true;
    boolean call_mode = true;

    ArrayList<RemoteConfigAppRule> app_bypass_rules = new ArrayList<>();
    ArrayList<RemoteConfigAppRule> app_block_rules = new ArrayList<>();
    ArrayList<RemoteConfigAddressRule> ip_bypass_rules = new ArrayList<>();
    ArrayList<RemoteConfigAddressRule> ip_block_rules = new ArrayList<>();

    ArrayList<RemoteConfigAppRule> app_bypass_iab_block_rules = new ArrayList<>();

    /**
     * Built by createRules from the matching underscore-prefixed arrays. They stay null until
     * createRules reaches them, so a failure earlier in createRules leaves them null.
     */
    ArrayList<Pattern> domain_bypass_pattern_rules;
    ArrayList<Pattern> domain_mms_bypass_pattern_rules;
    ArrayList<Pattern> domain_useragent_bypass_pattern_rules;

    private String[] _whatsapp_iptables_block_exceptions = {};
    private String[] _whatsapp_domain_block_exceptions = {};
    /**
     * Also null until createRules reaches them; the address list is built from the raw array
     * alone, with no fixed entries.
     */
    ArrayList<RemoteConfigAddressRule> whatsapp_ip_block_rules;
    ArrayList<Pattern> whatsapp_block_patterns_rules;

  /**
   * Builds the derived lists at once from the field defaults, so a new instance already bypasses
   * its own package and the private ranges. An exception is logged rather than thrown, and the
   * object is still returned.
   */
  RemoteConfig() {
    try {
      err = "";
      createRules();
    } catch (Exception e) {
      LLog.E(LLog.GetLogCategory(), "Failed to create the rules in remote config. Error=" + e.toString());
    }

  }

    /**
     * Counts the entries that are null or only whitespace. CleanList uses this count to size its
     * result, so both methods must apply the same test.
     */
    private int CheckListNeedsCleaning(String[] rules) {
        int cleanNumber=0;
        for (String rule : rules) {
            if (rule == null || rule.trim().length() == 0) {
                cleanNumber++;
            }
        }
        return cleanNumber;
    }

    /**
     * Copies the non-null, non-blank entries, in order, into an array shorter by cleanNumber.
     * Example: {"a", " ", null, "b"} with cleanNumber 2 gives {"a", "b"}. cleanNumber must equal
     * CheckListNeedsCleaning's count for the same array, or the copy runs past the end of retList
     * or leaves trailing nulls.
     */
    private String[] CleanList(String[] rules, int cleanNumber) {
        String[] retList = null;
        LLog.I(LLog.GetLogCategory(), "Cleaning rules " + cleanNumber);
        retList = new String[rules.length - cleanNumber];
        int count = 0;
        for (String rule : rules) {
            if (rule != null) {
                if (rule.trim().length() == 0)
                    continue;
            } else {
                continue;
            }
            retList[count++] = rule;
        }
        return retList;
    }

    /**
     * Replaces each raw array that holds null or blank entries with a compacted copy; an array
     * without such entries is kept as the same object. It runs before createRules appends its
     * fixed entries, so only configured entries pass through it.
     */
    private void cleanupRules() {
        int cleanNumber = CheckListNeedsCleaning(iptables_bypass_exceptions);
        if (cleanNumber>0) {
            iptables_bypass_exceptions = CleanList(iptables_bypass_exceptions, cleanNumber);
        }
        cleanNumber = CheckListNeedsCleaning(_domain_bypass_exception);
        if (cleanNumber>0) {
            _domain_bypass_exception = CleanList(_domain_bypass_exception, cleanNumber);
        }
        cleanNumber = CheckListNeedsCleaning(_domain_mms_bypass_exception);
        if (cleanNumber>0) {
            _domain_mms_bypass_exception = CleanList(_domain_mms_bypass_exception, cleanNumber);
        }
        cleanNumber = CheckListNeedsCleaning(_domain_useragent_bypass_exception);
        if (cleanNumber>0) {
            _domain_useragent_bypass_exception = CleanList(_domain_useragent_bypass_exception, cleanNumber);
        }
        cleanNumber = CheckListNeedsCleaning(ip6tables_bypass_exceptions);
        if (cleanNumber>0) {
            ip6tables_bypass_exceptions = CleanList(ip6tables_bypass_exceptions, cleanNumber);
        }
        cleanNumber = CheckListNeedsCleaning(app_bypass_exceptions);
        if (cleanNumber>0) {
            app_bypass_exceptions = CleanList(app_bypass_exceptions, cleanNumber);
        }
        cleanNumber = CheckListNeedsCleaning(app_bypass_iab_block_exceptions);
        if (cleanNumber>0) {
            app_bypass_iab_block_exceptions = CleanList(app_bypass_iab_block_exceptions, cleanNumber);
        }
        cleanNumber = CheckListNeedsCleaning(iptables_block_exceptions);
        if (cleanNumber>0) {
            iptables_block_exceptions = CleanList(iptables_block_exceptions, cleanNumber);
        }
        cleanNumber = CheckListNeedsCleaning(ip6tables_block_exceptions);
        if (cleanNumber>0) {
            ip6tables_block_exceptions = CleanList(ip6tables_block_exceptions, cleanNumber);
        }
        cleanNumber = CheckListNeedsCleaning(app_block_exceptions);
        if (cleanNumber>0) {
            app_block_exceptions = CleanList(app_block_exceptions, cleanNumber);
        }
        cleanNumber = CheckListNeedsCleaning(app_install_allow_rules);
        if (cleanNumber>0) {
            app_install_allow_rules = CleanList(app_install_allow_rules, cleanNumber);
        }
        cleanNumber = CheckListNeedsCleaning(app_install_block_rules);
        if (cleanNumber>0) {
            app_install_block_rules = CleanList(app_install_block_rules, cleanNumber);
        }
        cleanNumber = CheckListNeedsCleaning(_whatsapp_domain_block_exceptions);
        if (cleanNumber>0) {
            _whatsapp_domain_block_exceptions = CleanList(_whatsapp_domain_block_exceptions, cleanNumber);
        }
    }

    /**
     * Rebuilds each derived list from the current raw arrays, replacing the old list rather than
     * extending it. An exception is logged and ends the build, so any list not yet reached keeps
     * its earlier value. The size log after the catch still runs.
     */
    public void createRules() {
        try {
            // This must come first, because the loops below call equals, replace and FromRule on
            // each entry, and a null entry would throw and abort the rest of the build.
            cleanupRules();
            LLog.V(LLog.GetLogCategory(), "Creating rules!");

            // Make sure our own package is always bypassed
            if (app_bypass_exceptions != null) {
                boolean found = false;
                for (String rule : app_bypass_exceptions) {
                    // The match against this app's package name is an exact string match. The name
                    // is appended only when no entry matches, so calling createRules again does
                    // not add it twice.
                    if (rule.equals(PelmerioLGAddon.getAppContext().getPackageName())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    app_bypass_exceptions = ArrayUtils.add(app_bypass_exceptions, PelmerioLGAddon.getAppContext().getPackageName());
                }
            }
            else {
                app_bypass_exceptions = new String[1];
                app_bypass_exceptions[0] = PelmerioLGAddon.getAppContext().getPackageName();
            }

            app_bypass_rules = new ArrayList<>();
            if (app_bypass_exceptions != null) {
                for (String rule : app_bypass_exceptions) {
                    // Bypass and block app lists are built the same way: one rule per entry, in
                    // array order.
                    app_bypass_rules.add(RemoteConfigAppRule.FromRule(rule));
                }
            }

            app_block_rules = new ArrayList<>();
            if (app_block_exceptions != null) {
                for (String rule : app_block_exceptions) {
                    app_block_rules.add(RemoteConfigAppRule.FromRule(rule));
                }
            }

            ip_bypass_rules = new ArrayList<>();
            if (iptables_bypass_exceptions != null) {
                for (String rule : iptables_bypass_exceptions) {
                    ip_bypass_rules.add(RemoteConfigAddressRule.FromRule(rule));
                }
            }
            // Private and loopback ranges are always bypassed
            String []ips = {"10.0.0.0/8", "172.16.0.0/12", "192.168.0.0/16", "127.0.0.1/8"};
            for (String rule: ips) {
                ip_bypass_rules.add(RemoteConfigAddressRule.FromRule(rule));
            }

            // IPv6 bypass entries go into the same ip_bypass_rules list after the fixed private
            // ranges, so the order is configured IPv4 entries, then the fixed ranges, then IPv6
            // entries.
            if (ip6tables_bypass_exceptions != null) {
                for (String rule : ip6tables_bypass_exceptions) {
                    ip_bypass_rules.add(RemoteConfigAddressRule.FromRule(rule));
                }
            }

            ip_block_rules = new ArrayList<>();
            if (iptables_block_exceptions != null) {
                for (String rule : iptables_block_exceptions) {
                    ip_block_rules.add(RemoteConfigAddressRule.FromRule(rule));
                }
            }

            // Block rules likewise hold the IPv4 entries and then the IPv6 entries in one list,
            // with no fixed entries added.
            if (ip6tables_block_exceptions != null) {
                for (String rule : ip6tables_block_exceptions) {
                    ip_block_rules.add(RemoteConfigAddressRule.FromRule(rule));
                }
            }

            app_bypass_iab_block_rules = new ArrayList<>();
            if(app_bypass_iab_block_exceptions != null){
                for(String rule : app_bypass_iab_block_exceptions){
                    // The rule is built by hand so that each entry is always treated as a regex.
                    // Pattern.compile throws on an invalid pattern, and that aborts the rest of
                    // createRules.
                    RemoteConfigAppRule newRule = new RemoteConfigAppRule();
                    newRule.rule = rule;
                    newRule.isRegex = true;
                    newRule.regexRule = Pattern.compile(rule);
                    app_bypass_iab_block_rules.add(newRule);
                }
            }

            // Wildcard domain rules become regexes matching the domain and any subdomain
            _domain_bypass_exception = ArrayUtils.addAll(_domain_bypass_exception,new String[]{ConfigResolver.get_instance().getProxyHost(), "mms.vtext.com", "*vtext.com*", "*gen_204*", "*generate_204*"});
            domain_bypass_pattern_rules = new ArrayList<>();
            if (_domain_bypass_exception != null) {
                for (String rule : _domain_bypass_exception) {
                    String cleanRule = "(.*\\.)?" + rule.replace(".", "\\.").replace("*", ".*");
                    Pattern newPattern = Pattern.compile(cleanRule);
                    domain_bypass_pattern_rules.add(newPattern);
                }
            }

            // The same conversion is used for this list and the two below. The fixed entries
            // appended include the proxy host from ConfigResolver, so the bypass lists follow
            // whatever host that instance reports when createRules runs.
            _domain_mms_bypass_exception = ArrayUtils.addAll(_domain_mms_bypass_exception,new String[]{ConfigResolver.get_instance().getProxyHost(), "mms.vtext.com", "*vtext.com*"});
            domain_mms_bypass_pattern_rules = new ArrayList<>();
            if (_domain_mms_bypass_exception != null) {
                for (String rule : _domain_mms_bypass_exception) {
                    String cleanRule = "(.*\\.)?" + rule.replace(".", "\\.").replace("*", ".*");
                    Pattern newPattern = Pattern.compile(cleanRule);
                    domain_mms_bypass_pattern_rules.add(newPattern);
                }
            }

            // These entries go through the same domain-style escaping even where they are bare
            // words between asterisks. Example: "*X*" becomes "(.*\.)?.*X.*", which matches any
            // text containing X.
            _domain_useragent_bypass_exception = ArrayUtils.addAll(_domain_useragent_bypass_exception,new String[]{ConfigResolver.get_instance().getProxyHost(), "*Crashlytics*", "*WhatsApp*"});
            domain_useragent_bypass_pattern_rules = new ArrayList<>();
            if (_domain_useragent_bypass_exception != null) {
                for (String rule : _domain_useragent_bypass_exception) {
                    String cleanRule = "(.*\\.)?" + rule.replace(".", "\\.").replace("*", ".*");
                    Pattern newPattern = Pattern.compile(cleanRule);
                    domain_useragent_bypass_pattern_rules.add(newPattern);
                }
            }

            whatsapp_ip_block_rules = new ArrayList<RemoteConfigAddressRule>();
            if (_whatsapp_iptables_block_exceptions != null) {
                for (String rule : _whatsapp_iptables_block_exceptions) {
                    whatsapp_ip_block_rules.add(RemoteConfigAddressRule.FromRule(rule));
                }
            }

            // Here the wildcard sits inside the first label, so "m*" turns into "m.*" and matches
            // any first label that starts with that letter, under the given parent domain.
            _whatsapp_domain_block_exceptions = ArrayUtils.addAll(_whatsapp_domain_block_exceptions,new String[]{"m*.whatsapp.net", "p*.whatsapp.net"});
            whatsapp_block_patterns_rules = new ArrayList<Pattern>();
            if (_whatsapp_domain_block_exceptions != null) {
                for (String rule : _whatsapp_domain_block_exceptions) {
                    String cleanRule = "(.*\\.)?" + rule.replace(".", "\\.").replace("*", ".*");
                    Pattern newPattern = Pattern.compile(cleanRule);
                    whatsapp_block_patterns_rules.add(newPattern);
                }
            }

        } catch (Exception e) {
            LLog.E(LLog.GetLogCategory(),"Failed to create rules!", e);
        }
        // Logs only the sizes of the two app lists and the two address lists. It also runs after a
        // failure, and then reports whatever those lists hold at that point.
        LLog.V(LLog.GetLogCategory(), "Created rules:" + String.valueOf(app_bypass_rules.size()) + "," + String.valueOf(app_block_rules.size()) + ","
                + String.valueOf(ip_bypass_rules.size()) + "," + String.valueOf(ip_block_rules.size()) + ",");
    }

    /**
     * Parses a decimal port and accepts only 1 to 65535. Text that is not a number makes parseInt
     * throw NumberFormatException, which callers treat the same as the explicit "Invalid port"
     * exception.
     */
    private int validatePort(String port) throws Exception {
        int pint = Integer.parseInt(port);
        if (pint<=0||pint>=65536)
            throw new Exception("Invalid port");
        return pint;
    }

    /**
     * Accepts a single port, or "low:high" where both ends are valid and low is not above high.
     * Example: "80:443" gives true and "443:80" gives false. "0" and "80:" also give false,
     * because the exception is swallowed and result stays false.
     */
    private boolean validatePortRange(String port) {
        boolean result = false;
        int indexOfColon = port.indexOf(":");
        try {
            if (indexOfColon > -1) {
                String low = port.substring(0, indexOfColon);
                String high = port.substring(indexOfColon + 1);
                int lowi = validatePort(low);
                int highi = validatePort(high);
                if (lowi > highi)
                    return result;
            } else {
                validatePort(port);
            }
            result = true;

        } catch (Exception e) {

        }
        return result;
    }

    // Accepts "address[/mask][,port[:port]]"
    private boolean validateIpAddress(String ip, boolean ipv6) {
        boolean result = false;
        boolean portsValid = true;
        int indexOfComma = ip.indexOf(",");
        int indexOfSlash = ip.indexOf("/");
        try {
            if (indexOfComma > -1) {
                portsValid = validatePortRange(ip.substring(indexOfComma + 1));
                ip = ip.substring(0, indexOfComma);
            }

            if (indexOfSlash > -1) {
                String range = ip.substring(indexOfSlash + 1);
                int rangei = Integer.parseInt(range);
                // IPv4 masks run from 0 to 32, IPv6 masks from 0 to 128.
                if (rangei < 0 || rangei > (ipv6 ? 128 : 32))
                    return result;
                ip = ip.substring(0, indexOfSlash);
            }

            // getByName serves only as a check and its result is discarded: it throws for text
            // that cannot be resolved, and a host name, unlike a literal address, may trigger a
            // DNS lookup. The address family is not checked against ipv6; only the mask limit
            // depends on that flag.
            InetAddress.getByName(ip);
            // The address and mask have passed, so the outcome now rests on the port check done
            // earlier.
            result = portsValid;

        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Checks the IPv4 bypass, IPv6 bypass, IPv4 block and IPv6 block arrays in that order, and
     * returns false at the first invalid entry. No other array is checked.
     */
    public boolean validateIptablesExceptions() {
        boolean result = true;
        if (iptables_bypass_exceptions != null) {
            for (int i = 0; i < iptables_bypass_exceptions.length; i++) {
                if (!validateIpAddress(iptables_bypass_exceptions[i], false))
                    return false;
            }
        }
        if (ip6tables_bypass_exceptions != null) {
            for (int i = 0; i < ip6tables_bypass_exceptions.length; i++) {
                if (!validateIpAddress(ip6tables_bypass_exceptions[i], true))
                    return false;
            }
        }
        if (iptables_block_exceptions != null) {
            for (int i = 0; i < iptables_block_exceptions.length; i++) {
                if (!validateIpAddress(iptables_block_exceptions[i], false))
                    return false;
            }
        }

        if (ip6tables_block_exceptions != null) {
            for (int i = 0; i < ip6tables_block_exceptions.length; i++) {
                if (!validateIpAddress(ip6tables_block_exceptions[i], true))
                    return false;
            }
        }
        return result;
    }

    public boolean validate() {
        return validateIptablesExceptions();
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Class equality is exact, so an instance of a subclass never equals a plain RemoteConfig.
        if (obj.getClass() != getClass()) {
            return false;
        }
        final RemoteConfig rhs = (RemoteConfig) obj;
        // EqualsBuilder compares arrays element by element, so two configs holding the same
        // entries in separate array objects are equal. Only raw arrays, flags and strings are
        // compared; the derived rule lists are not.
        return new EqualsBuilder().
                append(iptables_bypass_exceptions, rhs.iptables_bypass_exceptions).
                append(ip6tables_bypass_exceptions, rhs.ip6tables_bypass_exceptions).
                append(iptables_block_exceptions, rhs.iptables_block_exceptions).
                append(ip6tables_block_exceptions, rhs.ip6tables_block_exceptions).
                append(app_bypass_exceptions, rhs.app_bypass_exceptions).
                append(app_block_exceptions, rhs.app_block_exceptions).
                append(app_install_block_rules, rhs.app_install_block_rules).
                append(app_install_allow_rules, rhs.app_install_allow_rules).
                append(app_mode, rhs.app_mode).
                append(allow_change_credentials, rhs.allow_change_credentials).
                append(allow_adb, rhs.allow_adb).
                append(allow_app_unknown_sources, rhs.allow_app_unknown_sources).
                append(app_bypass_iab_block_exceptions, rhs.app_bypass_iab_block_exceptions).
                append(_domain_bypass_exception, rhs._domain_bypass_exception).
                append(_domain_mms_bypass_exception, rhs._domain_mms_bypass_exception).
                append(_domain_useragent_bypass_exception, rhs._domain_useragent_bypass_exception).
                append(err, rhs.err).
                append(duplicate_imei, rhs.duplicate_imei).
                append(_debug_log, rhs._debug_log).
                append(_allow_hotspot, rhs._allow_hotspot).
                append(app_push_install_rules, rhs.app_push_install_rules).
                append(_selfaction, rhs._selfaction).
                append(_blist, rhs._blist).
                append(_otaupdate, rhs._otaupdate).
                append(_otaupdateapk, rhs._otaupdateapk).
                append(_taskmanager, rhs._taskmanager).
                append(_whatsappimages, rhs._whatsappimages).
                append(_whatsappvideos, rhs._whatsappvideos).
                append(_whatsappstatus, rhs._whatsappstatus).
                append(call_mode, rhs.call_mode).
                append(_whatsapp_iptables_block_exceptions, rhs._whatsapp_iptables_block_exceptions).
                append(_whatsapp_domain_block_exceptions, rhs._whatsapp_domain_block_exceptions).
                isEquals();
    }
}
