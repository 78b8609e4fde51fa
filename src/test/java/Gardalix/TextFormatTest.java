package Gardalix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextFormatTest {

    @Test
    public void dataListSavesAndOpensTheTextFormatInUtf8() throws Exception {
        String file = EmulatorHost.cardFolder() + "text-" + System.nanoTime() + ".txt";
        Gardalix_2 app = EmulatorHost.startEmpty();
        EmulatorHost.addSubject(app, "Slovenčina", "Sá");
        app.canvas.commandAction(app.canvas.cmdOpenList, app.canvas);
        assertEquals(8, app.mainList.size());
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
}
