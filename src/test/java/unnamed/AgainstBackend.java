package unnamed;

import backend.Backend;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Job tests: the stand-in backend on the ports of the app's {@code server.json} entry, once per test class, and the
 * app in a host per test, its socket closed after the test (a test's app would otherwise stay signed in beside the next).
 */
public abstract class AgainstBackend {
    protected static Backend backend;
    protected AppHost host;

    @Before
    public void startHost() {
        host = new AppHost();
    }

    @After
    public void closeHost() throws Exception {
        host.close();
    }

    @BeforeClass
    public static void startBackend() {
        backend = Backend.start(18080, 18081);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }
}
