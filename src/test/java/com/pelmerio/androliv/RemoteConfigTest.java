/*
 * Checks RemoteConfig: createRules turns the raw string arrays into app, address and domain rule
 * lists, including entries the class adds on its own. validate rejects bad ports, masks and
 * addresses. equals compares only some raw settings.
 */
package com.pelmerio.androliv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelmerio.androliv.vpn.RemoteConfigAddressRule;
import com.pelmerio.androliv.vpn.RemoteConfigAppRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    /**
     * Uses matches(), so a pattern must cover the whole text, not just part of it.
     */
    private static boolean matchesAny(Iterable<Pattern> patterns, String text) {
        for (Pattern pattern : patterns) {
            if (pattern.matcher(text).matches()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void createRulesBuildsTheRuleLists() {
        RuntimeEnvironment.getApplication().getSharedPreferences("pelmerio", Context.MODE_PRIVATE).edit()
                .putString("proxy.ip", "proxy.example").commit();
        RemoteConfig config = new RemoteConfig();
        // The blank and null entries are dropped and the app's own package is appended, which
        // gives the size of 2 checked below.
        config.app_bypass_exceptions = new String[]{"com.example.*", " ", null};
        config.app_block_exceptions = new String[]{"com.blocked"};
        config.iptables_block_exceptions = new String[]{"8.8.8.0/24,80:443", "1.1.1.1"};
        config._domain_bypass_exception = new String[]{"*.example.com"};
        config.createRules();

        String ownPackage = RuntimeEnvironment.getApplication().getPackageName();
        // Index 0 is the wildcard rule and index 1 is the appended own package.
        assertEquals(2, config.app_bypass_rules.size());
        RemoteConfigAppRule wildcard = config.app_bypass_rules.get(0);
        assertTrue(wildcard.isRegex);
        assertTrue(wildcard.regexRule.matcher("com.example.app").matches());
        // The dot is escaped in the regex, so "comXexample" does not match.
        assertFalse(wildcard.regexRule.matcher("comXexample.app").matches());
        assertEquals(ownPackage, config.app_bypass_rules.get(1).rule);
        assertFalse(config.app_block_rules.get(0).isRegex);

        RemoteConfigAddressRule ranged = config.ip_block_rules.get(0);
        assertEquals("8.8.8.0", ranged.address);
        assertEquals(24, ranged.mask);
        assertEquals(80, ranged.lowPort);
        assertEquals(443, ranged.highPort);
        assertEquals("1.1.1.1", config.ip_block_rules.get(1).address);
        // A rule with no slash keeps the default mask of -1.
        assertEquals(-1, config.ip_block_rules.get(1).mask);
        assertEquals("192.168.0.0", config.ip_bypass_rules.get(2).address);

        assertTrue(matchesAny(config.domain_bypass_pattern_rules, "www.example.com"));
        // mms.vtext.com and the proxy.ip host set above are bypassed even though the config does
        // not list them.
        assertTrue(matchesAny(config.domain_bypass_pattern_rules, "mms.vtext.com"));
        assertTrue(matchesAny(config.domain_bypass_pattern_rules, "proxy.example"));
        assertFalse(matchesAny(config.domain_bypass_pattern_rules, "example.org"));
        assertTrue(matchesAny(config.whatsapp_block_patterns_rules, "mmg.whatsapp.net"));
    }

    @Test
    public void validateRefusesBadPortsMasksAndAddresses() {
        RemoteConfig config = new RemoteConfig();
        config.iptables_bypass_exceptions = new String[]{"10.0.0.0/8,80:443", "1.2.3.4"};
        config.ip6tables_bypass_exceptions = new String[]{"2001:db8::/64,443"};
        assertTrue(config.validate());
        // Each entry fails on its own: a reversed port range, port 0, mask 33, and a malformed
        // IPv6 address.
        String[] bad = {"1.2.3.4,443:80", "1.2.3.4,0", "1.2.3.4/33", "::zz"};
        for (String rule : bad) {
            config.iptables_block_exceptions = new String[]{rule};
            assertFalse(rule, config.validate());
        }
        // The IPv4 block list is cleared so that only the IPv6 mask of 129 can cause the failure.
        config.iptables_block_exceptions = null;
        config.ip6tables_block_exceptions = new String[]{"2001:db8::/129"};
        assertFalse(config.validate());
    }

    @Test
    public void equalsComparesTheRawSettings() {
        RemoteConfig one = new RemoteConfig();
        RemoteConfig two = new RemoteConfig();
        assertEquals(one, two);
        // _whatsappimagesfiltered is not part of the comparison, but allow_adb is.
        two._whatsappimagesfiltered = false;
        assertEquals(one, two);
        two.allow_adb = true;
        assertNotEquals(one, two);
    }
}
