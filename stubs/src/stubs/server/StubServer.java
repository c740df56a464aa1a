// Stands in for the web servers the app talks to (feed hosts, OPML, search, playlists, tips): one HTTP server on
// 127.0.0.1:18080, the address res/values/urls.xml names. Each stand-in adds its handlers by path prefix.
package stubs.server;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

/**
 * Started in-process by tests and by the start command. It serves stubs/data (or the folder in the system property
 * stubs.data) through FeedHost, then installs each {@link Handlers} class named in that folder's handlers.txt, one
 * class name a line. A request goes to the handler with the longest matching path prefix.
 */
public final class StubServer {
    public static final int PORT = 18080;
    private static StubServer running;

    private final HttpServer server;
    private final File dataDir;

    /** A stand-in's handlers, added by {@link #handle} when the server starts. */
    public interface Handlers {
        void register(StubServer server);
    }

    private StubServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts the server once per process and returns it. */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            StubServer stub = new StubServer(new File(System.getProperty("stubs.data", "stubs/data")).getAbsoluteFile());
            new FeedHost(stub.dataDir).register(stub);
            File list = new File(stub.dataDir, "handlers.txt");
            if (list.isFile()) {
                for (String name : Files.readAllLines(list.toPath(), StandardCharsets.UTF_8)) {
                    if (name.trim().isEmpty() || name.startsWith("#")) continue;
                    try {
                        ((Handlers) Class.forName(name.trim()).getDeclaredConstructor().newInstance()).register(stub);
                    } catch (ReflectiveOperationException e) {
                        throw new IOException("Cannot install " + name, e);
                    }
                }
            }
            stub.server.start();
            running = stub;
        }
        return running;
    }

    public void handle(String pathPrefix, HttpHandler handler) {
        server.createContext(pathPrefix, handler);
    }

    public File getDataDir() {
        return dataDir;
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start();
        System.out.println("Stub servers on http://127.0.0.1:" + PORT + " serving " + stub.dataDir);
    }
}
