/*
 * Tests file work through SiemensFileFiles, whose drives are folders under the directory named by
 * the siemens.fs property. The drives helper makes a fresh root named by nanoTime under the
 * current one, creates each named drive folder in it and points siemens.fs at it. The two direct
 * API tests restore the old property value afterwards, so later tests see the root the build set.
 */
package Gardalix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

import unnamed.SiemensFileFiles;

/** Runs as on a Siemens phone: the stand-in in stubs/ on the classpath, JSR-75 not. */
public class SiemensFilesTest {

    private static File drives(String... names) {
        // Nesting under the previous root gives each call an empty tree without touching earlier
        // ones.
        File root = new File(System.getProperty("siemens.fs"), "t" + System.nanoTime());
        for (int i = 0; i < names.length; i++) new File(root, names[i]).mkdirs();
        System.setProperty("siemens.fs", root.getPath());
        return root;
    }

    @Test
    public void dataSaveThenOpenGoThroughTheSiemensApis() throws Exception {
        File root = drives("0/Misc/Gardalix");
        Gardalix_2 app = EmulatorHost.startEmpty();
        EmulatorHost.addSubject(app, "Fyzika", "FYZ");
        app.canvas.commandAction(app.canvas.cmdOpenList, app.canvas);
        // Menu item 3 fills in a default file name on drive 0:, and OK saves there without any
        // typing.
        EmulatorHost.select(app, app.mainList, 3);
        String name = app.fileNameField.getString();
        assertTrue(name, name.startsWith("0:/Misc/Gardalix/"));
        EmulatorHost.idle(app);
        app.commandAction(app.fileOkCommand, app.fileForm);
        assertEquals(app.localize(175), EmulatorHost.notice(app));
        // substring(17) drops the 17 characters of "0:/Misc/Gardalix/", leaving the file name
        // inside the drive folder "0".
        assertTrue(new File(root, "0/Misc/Gardalix/" + name.substring(17)).length() > 0);

        app = EmulatorHost.startEmpty();
        EmulatorHost.fileJob(app, 1, name);
        assertEquals(app.localize(171), EmulatorHost.notice(app));
        assertEquals("Fyzika", app.subjects[0].name);
    }

    @Test
    public void listRootsSkipsDriveAWhenDriveZeroIsThere() {
        String before = System.getProperty("siemens.fs");
        try {
            drives("0", "1", "a", "b");
            // With drive 0 present, drive a is left out although its folder exists; with a alone,
            // it is listed.
            assertEquals(Arrays.asList("0:", "1:", "b:"), Arrays.asList(SiemensFileFiles.listRoots()));
            drives("a");
            assertEquals(Arrays.asList("a:"), Arrays.asList(SiemensFileFiles.listRoots()));
        }
        finally {
            System.setProperty("siemens.fs", before);
        }
    }

    @Test
    public void fileApiWritesReadsAndTellsWhatExists() {
        String before = System.getProperty("siemens.fs");
        try {
            drives("0");
            // getBytes uses the platform charset; only an exact round trip of the bytes is
            // checked.
            byte[] data = "Slovenčina".getBytes();
            assertFalse(SiemensFileFiles.exists("0:/notes.bin"));
            assertTrue(SiemensFileFiles.writeFile("0:/notes.bin", data));
            assertTrue(SiemensFileFiles.exists("0:/notes.bin"));
            assertArrayEquals(data, SiemensFileFiles.readFile("0:/notes.bin"));
            // A drive root alone counts as existing; drive 2 was never made.
            assertTrue(SiemensFileFiles.exists("0:"));
            assertFalse(SiemensFileFiles.exists("2:"));
        }
        finally {
            System.setProperty("siemens.fs", before);
        }
    }
}
