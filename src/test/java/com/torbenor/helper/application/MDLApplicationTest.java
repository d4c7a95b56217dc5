package com.torbenor.helper.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class MDLApplicationTest {
    @Test
    public void applicationStartsWithServerBaseAndConfig() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MDLApplication);
        assertEquals("http://127.0.0.1:18080/", MDLApplication.getAppLabel());
        assertEquals("http://127.0.0.1:18080", MDLApplication.getServerUrl());
        assertEquals(5, AppConfig.getInstrumentType());
        assertEquals(2, AppConfig.getRegion());
        assertTrue(AppConfig.isDomestic());
        assertTrue(AppConfig.isLoggedIn());
    }
}
