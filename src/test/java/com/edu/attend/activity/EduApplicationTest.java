/*
 * Checks the application object that Robolectric creates from the manifest. It must be the same
 * instance the static getAppContext returns, and it must report the server request address and
 * token and the MQTT broker address, user name and password from its profile exactly as listed.
 */
package com.edu.attend.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EduApplicationTest {

    @Test
    public void applicationFromManifestReadsProfile() {
        EduApplication app = (EduApplication) RuntimeEnvironment.getApplication();
        assertSame(app, EduApplication.getAppContext());
        assertEquals("http://127.0.0.1:18080", app.getServerRequestUrl());
        assertEquals("attend-local-token", app.getServerRequestToken());
        assertEquals("tcp://127.0.0.1:1883", app.getMqttServerUrl());
        assertEquals("attend", app.getMqttServerUsername());
        assertEquals("attend", app.getMqttServerPassword());
        // assertSame rather than equals: the crash handler singleton itself must be the JVM-wide
        // default handler once the application has started.
        assertSame(com.edu.attend.handler.CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
    }
}
