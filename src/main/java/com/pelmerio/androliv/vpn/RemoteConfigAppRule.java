package com.pelmerio.androliv.vpn;

import java.util.regex.Pattern;

/**
 * An app rule: a plain package name, or with "*" a regex over package names.
 */
public class RemoteConfigAppRule {
    public String rule;
    public boolean isRegex;
    public Pattern regexRule;

    /**
     * Example: "com.example.*" becomes the regex "com\.example\..*".
     */
    public static RemoteConfigAppRule FromRule(String rule) {
        RemoteConfigAppRule appRule = new RemoteConfigAppRule();
        appRule.rule = rule;
        if (rule.contains("*")) {
            appRule.isRegex = true;
            appRule.regexRule = Pattern.compile(rule.replace(".", "\\.").replace("*", ".*"));
        }
        return appRule;
    }
}
