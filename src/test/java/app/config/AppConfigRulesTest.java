/*
 * Unit tests of how AppConfig.configure and the instrument type select the policy urls, the
 * feature ids and the feature url. The After method resets the configuration to (5, true, 2, true,
 * "") so that no test leaks state into another.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;

public class AppConfigRulesTest {
    @After
    public void restore() {
        AppConfig.instance.configure(5, true, 2, true, "");
    }

    @Test
    public void policyUrlsFollowDomesticFlagThenRegion() {
        // A false second argument yields the global urls even though the region is 1. Only when
        // the flag is true does the region choose between regional (1) and home (2).
        AppConfig.instance.configure(5, false, 1, true, "");
        assertTrue(AppConfig.instance.getPrivacyPolicyUrl().contains("brand-global"));
        assertTrue(AppConfig.instance.getServiceAgreementUrl().contains("brand-global"));
        AppConfig.instance.configure(5, true, 1, true, "");
        assertTrue(AppConfig.instance.getChildPrivacyUrl().contains("brand-regional"));
        AppConfig.instance.configure(5, true, 2, true, "");
        assertTrue(AppConfig.instance.getCancellationUrl().contains("brand-home"));
    }

    @Test
    public void featureIdsAndUrlFollowInstrumentType() {
        AppConfig.setInstrumentType(5);
        assertEquals(Arrays.asList(0, 1, 2, 3, 5), FeatureRegistry.instance.getFeatureIds());
        assertEquals(AppConfig.instance.getWechatAlipayUrl(), FeatureRegistry.instance.getFeatureUrl());
        AppConfig.setInstrumentType(20);
        assertEquals(Arrays.asList(3, 5, 10), FeatureRegistry.instance.getFeatureIds());
        assertEquals(AppConfig.instance.getSensorPolicyUrl(), FeatureRegistry.instance.getFeatureUrl());
        AppConfig.setInstrumentType(19);
        assertEquals(Arrays.asList(3, 5), FeatureRegistry.instance.getFeatureIds());
        // Type 19 has no feature url, and it comes back as the string "null", not as a null
        // reference.
        assertEquals("null", FeatureRegistry.instance.getFeatureUrl());
        AppConfig.setInstrumentType(-1);
        // An unknown type such as -1 yields an empty list of ids.
        assertTrue(FeatureRegistry.instance.getFeatureIds().isEmpty());
    }
}
