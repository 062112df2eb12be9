package unnamed;

import backend.Backend;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Job tests: the stand-in backend on the ports of the app's {@code server.json} entry, once per test class. */
public abstract class AgainstBackend {
    protected static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = Backend.start(18080, 18081);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }
}
