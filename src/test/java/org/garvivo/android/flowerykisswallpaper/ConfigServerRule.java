/*
 * JUnit rule. Before each test it makes a temporary folder, starts ConfigServer on it at a free
 * port, and points http.proxyHost and http.proxyPort at that port, so plain-http requests in the
 * app are answered from the folder. After the test it stops the server and deletes the folder.
 * Tests call put to add files while it runs.
 */
package org.garvivo.android.flowerykisswallpaper;

import com.sun.net.httpserver.HttpServer;

import configserver.ConfigServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * The config-server stand-in on loopback for one test, serving a fresh folder (404 for every file
 * not put there), with the JVM's proxy settings pointing the app's URLs at it.
 */
public class ConfigServerRule extends ExternalResource {
    private final TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;

    @Override
    protected void before() throws Throwable {
        folder.create();
        // Port 0 lets the system pick a free port; the real one is read back from getAddress.
        server = ConfigServer.start(folder.getRoot(), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @Override
    protected void after() {
        // Delay 0 stops at once, without waiting for open exchanges.
        server.stop(0);
        folder.delete();
    }

    /** Serves content at http://host/path from now on. */
    public File put(String hostAndPath, String content) throws IOException {
        return put(hostAndPath, content.getBytes(StandardCharsets.UTF_8));
    }

    public File put(String hostAndPath, byte[] content) throws IOException {
        // The host comes first in the path, so host/dir/file.json is stored as
        // folder/host/dir/file.json.
        File file = new File(folder.getRoot(), hostAndPath);
        file.getParentFile().mkdirs();
        // Files.write creates or overwrites, so putting the same path again replaces its content.
        Files.write(file.toPath(), content);
        return file;
    }
}
