/*
 * Starts a fresh BackendStandIn before each test and stops it after, so no test sees another
 * test's backend state.
 */
package com.mellavio.ttctransit;

import com.mellavio.backend.BackendStandIn;

import org.junit.After;
import org.junit.Before;

/** Base of the tests that run the app: the backend stand-in serves each test. */
public abstract class AppTestBase {
    protected BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        backend = AppRun.startBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }
}
