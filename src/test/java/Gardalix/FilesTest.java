/*
 * Drives the file menu end to end in the emulator: withData builds a known data set through the
 * user interface, fileJob picks a menu item and types a file name, notice collects the message the
 * job leaves, and assertData checks that the data arrived intact. The first test saves to the card
 * folder, saves again under the same name, then opens a truncated copy, a missing file and the
 * real file. The second test serves the same data from a local HTTP server in two serialized forms
 * and opens each by URL, plus one path that answers 404.
 */
package Gardalix;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class FilesTest {

    /**
     * Two subjects; the second (index 1) gets mark "1" of kind 3, which is "/", and is placed on
     * day 4, lesson 7, the exact values assertData checks.
     */
    private static Gardalix_2 withData() throws Exception {
        Gardalix_2 app = EmulatorHost.startEmpty();
        EmulatorHost.addSubject(app, "Slovenský jazyk", "SJL");
        EmulatorHost.addSubject(app, "Telesná výchova", "TV");
        EmulatorHost.openSubject(app, 1);
        EmulatorHost.addMark(app, "1", 3);
        EmulatorHost.placeLesson(app, 1, 4, 7);
        return app;
    }

    private static void assertData(Gardalix_2 app) {
        assertEquals(2, app.subjectCount);
        assertEquals("Slovenský jazyk", app.subjects[0].name);
        // A value 1 of kind "/" must read back as "1/2".
        assertEquals("1/2", app.subjects[1].grades[0].describe());
        assertEquals(1, app.cellSubjectIndex[4][7]);
    }

    @Test
    public void saveThenOpenAFileButNeverOverwrite() throws Exception {
        // The nanoTime suffix keeps the first save from meeting a file left by an earlier run,
        // since the card folder lives on under user.home.
        String name = EmulatorHost.cardFolder() + "data-" + System.nanoTime();
        Gardalix_2 app = withData();
        EmulatorHost.fileJob(app, 3, name);
        assertEquals(app.localize(175), EmulatorHost.notice(app));
        // Saving under the same name again must give a notice other than the first, because the
        // file is now there.
        EmulatorHost.fileJob(app, 3, name);
        assertEquals(app.localize(176), EmulatorHost.notice(app));
        // A card path "c/..." maps to .microemulator/filesystem under user.home, where cardFolder
        // made it.
        File saved = new File(System.getProperty("user.home"), ".microemulator/filesystem/" + name);
        byte[] bytes = Files.readAllBytes(saved.toPath());
        // Keeping only the first half of the bytes gives a file that ends early; opening it must
        // fail with notice 172 and leave the loaded data as it was, so assertData still holds.
        Files.write(new File(saved.getPath() + "-cut").toPath(), Arrays.copyOf(bytes, bytes.length / 2));
        EmulatorHost.fileJob(app, 1, name + "-cut");
        assertEquals(app.localize(172), EmulatorHost.notice(app));
        assertData(app);

        // On a fresh empty store, a missing file gives the same notice 172 as the cut one; only
        // then is the good file opened.
        app = EmulatorHost.startEmpty();
        EmulatorHost.fileJob(app, 1, name + "-missing");
        assertEquals(app.localize(172), EmulatorHost.notice(app));
        EmulatorHost.fileJob(app, 1, name);
        assertEquals(app.localize(171), EmulatorHost.notice(app));
        assertData(app);
        // A new start must find both subjects, so opening a file also stores its data in the
        // record store.
        assertEquals(2, EmulatorHost.start().subjectCount);
    }

    @Test
    public void openFromTheWebInBothFormats() throws Exception {
        Gardalix_2 app = withData();
        // Both serializations are taken now, before startEmpty wipes the data.
        final byte[][] replies = { app.serializeToBytes(), app.serializeToText() };
        // Port 0 lets the system pick a free port, read back later with getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] reply = path.equals("/data") ? replies[0] : path.equals("/data.txt") ? replies[1] : new byte[0];
                // An empty reply stands for an unknown path: status 404, and a length of -1, which
                // tells HttpServer to send no body.
                exchange.sendResponseHeaders(reply.length > 0 ? 200 : 404, reply.length > 0 ? reply.length : -1);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            app = EmulatorHost.startEmpty();
            // Item 2 opens the binary form by URL and item 6 the text form; both must give notice
            // 173 and the same data.
            EmulatorHost.fileJob(app, 2, url + "/data");
            assertEquals(app.localize(173), EmulatorHost.notice(app));
            assertData(app);

            app = EmulatorHost.startEmpty();
            EmulatorHost.fileJob(app, 6, url + "/data.txt");
            assertEquals(app.localize(173), EmulatorHost.notice(app));
            assertData(app);

            EmulatorHost.fileJob(app, 2, url + "/nothing");
            assertEquals(app.localize(174), EmulatorHost.notice(app));
        }
        finally {
            // Stopping with delay 0 ends the server at once, also when an assertion above has
            // failed.
            server.stop(0);
        }
    }
}
