/*
 * Parses one address rule string into its address, optional prefix mask and port range. Fields not
 * given in the rule keep their defaults: mask -1, ports 0 to 65535.
 */
package com.pelmerio.androliv.vpn;

/**
 * An address rule "address[/mask][,port[:port]]"; with no mask the whole address counts, with no
 * port every port does.
 */
public class RemoteConfigAddressRule {
    public String rule;
    public String address;
    public int mask = -1;
    public int lowPort = 0;
    public int highPort = 65535;

    public static RemoteConfigAddressRule FromRule(String rule) {
        RemoteConfigAddressRule addressRule = new RemoteConfigAddressRule();
        addressRule.rule = rule;
        String address = rule;
        int indexOfComma = address.indexOf(",");
        if (indexOfComma > -1) {
            String ports = address.substring(indexOfComma + 1);
            address = address.substring(0, indexOfComma);
            int indexOfColon = ports.indexOf(":");
            if (indexOfColon > -1) {
                addressRule.lowPort = Integer.parseInt(ports.substring(0, indexOfColon));
                addressRule.highPort = Integer.parseInt(ports.substring(indexOfColon + 1));
            } else {
                addressRule.lowPort = addressRule.highPort = Integer.parseInt(ports);
            }
        }
        int indexOfSlash = address.indexOf("/");
        if (indexOfSlash > -1) {
            addressRule.mask = Integer.parseInt(address.substring(indexOfSlash + 1));
            address = address.substring(0, indexOfSlash);
        }
        addressRule.address = address;
        return addressRule;
    }
}
