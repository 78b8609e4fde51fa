/*
 * Saves the subjects in the text format through entry 7 of the main list and reads them back into
 * a freshly started app through entry 5, checking that names and codes with non-ASCII letters
 * survive. A second test feeds a malformed file and checks that the read error is shown and the
 * subjects stay as they were.
 */
package Gardalix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextFormatTest {

    @Test
    public void dataListSavesAndOpensTheTextFormatInUtf8() throws Exception {
        // nanoTime in the name gives each run a file that no earlier run wrote.
        String file = EmulatorHost.cardFolder() + "text-" + System.nanoTime() + ".txt";
        Gardalix_2 app = EmulatorHost.startEmpty();
        EmulatorHost.addSubject(app, "Slovenčina", "Sá");
        app.canvas.commandAction(app.canvas.cmdOpenList, app.canvas);
        assertEquals(8, app.mainList.size());
        // Entry 7 of the eight is the one whose text is localize(231), the text save that fileJob
        // runs next.
        assertEquals(app.localize(231), app.mainList.getString(7));

        EmulatorHost.fileJob(app, 7, file);
        assertEquals(app.localize(175), EmulatorHost.notice(app));

        app = EmulatorHost.startEmpty();
        assertEquals(0, app.subjectCount);
        EmulatorHost.fileJob(app, 5, file);
        assertEquals(app.localize(171), EmulatorHost.notice(app));
        assertEquals(1, app.subjectCount);
        assertEquals("Slovenčina", app.subjects[0].name);
        assertEquals("Sá", app.subjects[0].code);
    }

    @Test
    public void malformedTextGivesTheReadError() throws Exception {
        String name = EmulatorHost.cardFolder() + "bad-" + System.nanoTime() + ".txt";
        java.io.FileOutputStream out = new java.io.FileOutputStream(
                new java.io.File(System.getProperty("user.home"), ".microemulator/filesystem/" + name));
        out.write("4\n1\nDejepis\nD\n\nnot a count\n".getBytes());
        out.close();
        Gardalix_2 app = EmulatorHost.startEmpty();
        EmulatorHost.addSubject(app, "Fyzika", "F");
        EmulatorHost.fileJob(app, 5, name);
        assertEquals(app.localize(172), EmulatorHost.notice(app));
        assertEquals("Fyzika", app.subjects[0].name);
        // The failed read leaves both the open app and a newly started one with the earlier
        // subject.
        assertEquals("Fyzika", EmulatorHost.start().subjects[0].name);
    }
}
