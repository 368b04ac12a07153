/*
 * Starts the app the way the manifest declares it. Checks that the application object is the one
 * PelmerioLGAddon exposes as its context, and that RoboGuice resolves both IConfigResolver and
 * PublicWorker.
 */
package com.pelmerio;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.pelmerio.androliv.IConfigResolver;
import com.pelmerio.mdm_lg_addon.ConfigResolver;
import com.pelmerio.mdm_lg_addon.PublicWorker;
import com.pelmerio.mdm_lg_main.PelmerioLGAddon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsFromTheManifestAndInjectsItsParts() {
        // The cast succeeds only if the manifest names PelmerioLGAddon as the application class.
        PelmerioLGAddon app = (PelmerioLGAddon) RuntimeEnvironment.getApplication();
        assertSame(app, PelmerioLGAddon.getAppContext());
        // IConfigResolver has no explicit binding here; its @ImplementedBy annotation is what
        // yields a ConfigResolver.
        assertTrue(RoboGuice.getInjector(app).getInstance(IConfigResolver.class) instanceof ConfigResolver);
        assertTrue(RoboGuice.getInjector(app).getInstance(PublicWorker.class) != null);
    }
}
