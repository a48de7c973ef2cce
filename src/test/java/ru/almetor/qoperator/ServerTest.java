/*
 * Common setup for the Robolectric tests. Each test gets its own copy of the queue data file, a
 * server thread on a free loopback port, and a new Situation. The new Situation is placed by
 * reflection in SituationHolder.ourInstance, and the static trial fields are cleared, so no state
 * carries over from one test to the next.
 */
package ru.almetor.qoperator;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import ru.almetor.qsystem.server.QServer;

/** The queue server stand-in on localhost with a copy of its data file, and a fresh Situation. */
public abstract class ServerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected File data;
    protected ServerSocket server;

    @Before
    public void startServer() throws Exception {
        data = tmp.newFile();
        Files.copy(Paths.get("stubs/queue.txt"), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Port 0 takes a free port, which tests read back with getLocalPort.
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> QServer.serve(server, data)).start();
        final Constructor<Situation> situation = Situation.class.getDeclaredConstructor();
        situation.setAccessible(true);
        final Field instance = Class.forName(Situation.class.getName() + "$SituationHolder").getDeclaredField("ourInstance");
        instance.setAccessible(true);
        instance.set(null, situation.newInstance());
        Situation.trialLong = Situation.trialShort = null;
    }

    @After
    public void stopServer() throws Exception {
        // Closing the socket ends serve's loop, and with it the thread.
        server.close();
    }
}
