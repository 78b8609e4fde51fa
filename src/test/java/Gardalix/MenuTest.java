/*
 * Drives the settings form, the statistics reports and their export to a file, the delete menu,
 * and About and Exit. The settings helper opens the settings form, fills its five text fields and
 * waits on the notice thread, but sends no command, so each caller picks OK or Back. Each test
 * starts on an empty record store, and several end by starting the MIDlet again to check what was
 * stored.
 */
package Gardalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import org.microemu.MIDletBridge;

import unnamed.TimetableCanvas;

public class MenuTest {

    /**
     * Field order: column width, row height, refresh seconds, first lesson, last lesson.
     */
    private static void settings(Gardalix_2 app, String width, String height, String refresh, String first, String last)
            throws InterruptedException {
        app.canvas.commandAction(app.canvas.cmdShowSettings, app.canvas);
        app.columnWidthField.setString(width);
        app.rowHeightField.setString(height);
        app.refreshField.setString(refresh);
        app.firstLessonField.setString(first);
        app.lastLessonField.setString(last);
        EmulatorHost.idle(app);
    }

    @Test
    public void settingsAreKeptClampedOrLeftAsTheyWere() throws Exception {
        Gardalix_2 app = EmulatorHost.startEmpty();
        settings(app, "40", "40", "40", "2", "3");
        // Back throws the typed values away: width stays 20 and the last lesson stays 8, the
        // values seen at start.
        app.commandAction(app.settingsBackCommand, app.settingsForm);
        assertEquals(20, app.columnWidth);
        assertEquals(8, app.lastLesson);

        // Every value is out of range: width 3, height 2, refresh 0, first lesson -1, last lesson
        // 13.
        settings(app, "3", "2", "0", "-1", "13");
        // Clearing every day is also refused; afterwards only the first day is visible again.
        for (int i = 0; i < 14; i++) app.dayChoice.setSelectedIndex(i, false);
        app.commandAction(app.settingsOkCommand, app.settingsForm);
        // The notice joins one string per rejected value, in field order, and the values are
        // clamped: width to 5, refresh to 1, last lesson to 12.
        assertEquals(app.localize(152) + app.localize(153) + app.localize(154) + app.localize(155)
                + app.localize(158) + app.localize(160), EmulatorHost.notice(app));
        assertEquals(5, app.columnWidth);
        assertEquals(1, app.refreshSeconds);
        assertEquals(12, app.lastLesson);
        assertTrue(app.visibleDays[0] && !app.visibleDays[1]);

        // An empty width field gives only string 152, the same one that width 3 gave first above.
        settings(app, "", "14", "5", "1", "6"); // a cleared field
        app.commandAction(app.settingsOkCommand, app.settingsForm);
        assertEquals(app.localize(152), EmulatorHost.notice(app));

        // First lesson 13 and last lesson -1 give strings 156, 157 and 159; both end at 12, so the
        // last lesson, below the first, is raised to meet it.
        settings(app, "25", "14", "5", "13", "-1");
        app.commandAction(app.settingsOkCommand, app.settingsForm);
        assertEquals(app.localize(156) + app.localize(157) + app.localize(159), EmulatorHost.notice(app));
        assertEquals(12, app.firstLesson);
        assertEquals(12, app.lastLesson);

        settings(app, "25", "14", "5", "1", "6");
        // Saturday (index 5) joins Monday, left alone since the earlier reset; option 2 swaps rows
        // and columns, and language 1 relabels the commands.
        app.dayChoice.setSelectedIndex(5, true);
        app.settingsOptionsChoice.setSelectedIndex(2, true);
        app.languageChoice.setSelectedIndex(1, true);
        app.commandAction(app.settingsOkCommand, app.settingsForm);
        assertSame(app.canvas, app.display.getCurrent());
        assertEquals(25, app.columnWidth);
        assertTrue(app.swapRowsColumns);
        assertEquals("Predmety", app.canvas.cmdShowSubjects.getLabel());
        // rows and columns swapped: Mo, Sa and the header across, lessons 1-6 and the header down
        assertEquals(3 * 25, app.canvas.buffer.getWidth());
        assertEquals(7 * 14, app.canvas.buffer.getHeight());
        // The language is stored: a new start reads back index 1.
        assertEquals(1, EmulatorHost.start().languageIndex);
    }

    /**
     * Main menu item 0 opens the statistics list; the chosen report is shown in exportForm, read
     * here as plain text.
     */
    private static String report(Gardalix_2 app, int item) {
        app.canvas.commandAction(app.canvas.cmdOpenList, app.canvas);
        EmulatorHost.select(app, app.mainList, 0);
        EmulatorHost.select(app, app.statisticsList, item);
        return EmulatorHost.text(app.exportForm);
    }

    @Test
    public void statisticsReportTimetableMarksNotesAndAllAndExportThem() throws Exception {
        Gardalix_2 app = EmulatorHost.startEmpty();
        EmulatorHost.addSubject(app, "Angličtina", "A");
        EmulatorHost.addSubject(app, "Biológia", "B");
        EmulatorHost.openSubject(app, 0);
        EmulatorHost.addMark(app, "1", 0);
        EmulatorHost.addMark(app, "2", 2);
        EmulatorHost.addNote(app, "Slovíčka");
        EmulatorHost.placeLesson(app, 0, 0, 1);
        EmulatorHost.placeLesson(app, 0, 1, 1);
        EmulatorHost.placeLesson(app, 1, 2, 1);

        // Three lessons placed over two subjects: 1.50 per subject, Angličtina with 2 the most and
        // Biológia with 1 the least.
        assertEquals(app.localize(210) + "\n3\n\n" + app.localize(211) + "\n1.50\n\n"
                + app.localize(212) + "\nAngličtina (2)\n\n" + app.localize(213) + "\nBiológia (1)\n\n", report(app, 0));
        // Marks 1 and 2 of kind "-" give an average of 1.62, two decimals; 2 marks over 2 subjects
        // give 1.00 per subject, and Biológia has 0.
        assertEquals(app.localize(214) + "\n1.62\n\n" + app.localize(215) + "\n1.62\n\n"
                + app.localize(216) + "\nAngličtina (1.62)\n\n" + app.localize(217) + "\nAngličtina (1.62)\n\n"
                + app.localize(218) + "\n2\n\n" + app.localize(219) + "\n1.00\n\n"
                + app.localize(220) + "\nAngličtina (2)\n\n" + app.localize(221) + "\nBiológia (0)\n\n", report(app, 1));
        // One note over two subjects gives 0.50 per subject.
        assertEquals(app.localize(222) + "\n1\n\n" + app.localize(223) + "\n0.50\n\n"
                + app.localize(224) + "\nAngličtina (1)\n\n" + app.localize(225) + "\nBiológia (0)\n\n", report(app, 2));
        // The full report begins with the first subject's name and symbol and ends with a line of
        // six dashes after the last one.
        String all = report(app, 3);
        assertTrue(all, all.startsWith("Angličtina (A)\n  \n" + app.localize(178) + "\n  1   ("));
        assertTrue(all, all.endsWith("  " + app.localize(98) + " 1.\n  " + app.localize(182) + "1\n"
                + app.localize(183) + "\n  " + app.localize(184) + "0\n------\n"));

        // exportOkCommand leads to the file form; the name is typed and the notice thread awaited
        // before OK, as in fileJob.
        String name = EmulatorHost.cardFolder() + "stat-" + System.nanoTime() + ".txt";
        app.commandAction(app.exportOkCommand, app.exportForm);
        app.fileNameField.setString(name);
        EmulatorHost.idle(app);
        app.commandAction(app.fileOkCommand, app.fileForm);
        assertEquals(app.localize(185), EmulatorHost.notice(app));
        // After the notice, the app goes back to the report that was exported.
        assertSame(app.exportForm, app.display.getCurrent());
        // Report 0 is exported under the same name and must be refused, so the file still holds
        // the full report written first.
        report(app, 0);
        app.commandAction(app.exportOkCommand, app.exportForm);
        app.fileNameField.setString(name);
        EmulatorHost.idle(app);
        app.commandAction(app.fileOkCommand, app.fileForm);
        assertEquals(app.localize(186), EmulatorHost.notice(app)); // exists: not overwritten
        File file = new File(System.getProperty("user.home"), ".microemulator/filesystem/" + name);
        // The file is read in one read of its whole length and compared, as UTF-8, with the full
        // report text.
        byte[] written = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        in.read(written);
        in.close();
        assertEquals(all, new String(written, "utf-8"));
    }

    @Test
    public void deleteResetsEachPartAfterTheWarning() throws Exception {
        Gardalix_2 app = EmulatorHost.startEmpty();
        TimetableCanvas canvas = app.canvas;
        EmulatorHost.addSubject(app, "Geografia", "G");
        EmulatorHost.openSubject(app, 0);
        EmulatorHost.addMark(app, "3", 0);
        EmulatorHost.addNote(app, "Atlas");
        EmulatorHost.placeLesson(app, 0, 3, 3);
        // Change time acts on the cell placeLesson left selected, lesson 3, setting its start to 9
        // hours, which is 540 minutes.
        canvas.commandAction(canvas.cmdChangeTime, canvas);
        app.lessonStartField.setDate(new Date(9 * 3600000L));
        app.commandAction(app.lessonOkCommand, app.lessonTimeForm);
        // The char '0' equals Canvas.KEY_NUM0, so this opens the holiday list.
        canvas.keyPressed('0');
        canvas.commandAction(canvas.cmdAddEvent, canvas);
        app.holidayNameField.setString("Veľká noc");
        app.commandAction(app.holidayOkCommand, app.holidayForm);
        canvas.commandAction(canvas.cmdBackEvents, canvas);
        // Width 30 marks the settings, so a reset shows up as 20 again.
        settings(app, "30", "12", "30", "0", "8");
        app.commandAction(app.settingsOkCommand, app.settingsForm);

        canvas.commandAction(canvas.cmdOpenList, canvas);
        EmulatorHost.select(app, app.mainList, 4);
        // Delete item 0 shows its warning; Back returns to the list with nothing deleted, one
        // subject still there.
        EmulatorHost.select(app, app.deleteList, 0);
        assertEquals(app.localize(164), EmulatorHost.text(app.warningForm));
        app.commandAction(app.warningBackCommand, app.warningForm);
        assertSame(app.deleteList, app.display.getCurrent());
        assertEquals(1, app.subjectCount);

        // Items 1 to 6 reset parts 0 to 5 in order: marks, lessons, notes, lesson 3's start in
        // minutes, holidays and column width; item 0, last, resets the subjects. After step i,
        // parts 0 to i must be reset and the rest kept, so each item touches only its own part.
        int[] order = { 1, 2, 3, 4, 5, 6, 0 };
        int[] kept = { 1, 1, 1, 9 * 60, 1, 30, 1 };
        int[] reset = { 0, 0, 0, 9 * 60 + 45, 0, 20, 0 };
        for (int i = 0; i < order.length; i++) {
            EmulatorHost.select(app, app.deleteList, order[i]);
            EmulatorHost.idle(app);
            app.commandAction(app.warningOkCommand, app.warningForm);
            assertEquals(app.localize(188), EmulatorHost.notice(app));
            assertSame(app.deleteList, app.display.getCurrent());
            int[] left = { app.subjects[0].gradeCount, app.subjects[0].lessonCount, app.subjects[0].noteCount,
                    (int) (app.lessonStarts[3] / 60000), app.holidayCount, app.columnWidth, app.subjectCount };
            for (int j = 0; j < left.length; j++) {
                assertEquals("after " + order[i] + ", part " + j, j <= i ? reset[j] : kept[j], left[j]);
            }
        }
        // The cell that placeLesson set to subject 0 reads -1 once the resets are done.
        assertEquals(-1, app.cellSubjectIndex[3][3]);
        app.commandAction(app.deleteBackCommand, app.deleteList);
        assertSame(app.mainList, app.display.getCurrent());
        // Back returns to the main list with item 4, the one that opened the delete list, still
        // selected.
        assertEquals(4, app.mainList.getSelectedIndex());
    }

    @Test
    public void aboutShowsAndExitSavesThenEnds() throws Exception {
        Gardalix_2 app = EmulatorHost.startEmpty();
        app.canvas.commandAction(app.canvas.cmdShowAbout, app.canvas);
        EmulatorHost.shows(app, app.aboutForm);
        assertTrue(EmulatorHost.text(app.aboutForm).startsWith("Gardalix\n" + app.localize(123) + " 5.6\n"));
        app.commandAction(app.aboutCommand, app.aboutForm);
        EmulatorHost.shows(app, app.canvas);

        EmulatorHost.addSubject(app, "Hudobná výchova", "HV");
        // With the store deleted, the subject can only come back if Exit writes it again.
        RecordStore.deleteRecordStore("mlrozvrh");
        app.canvas.commandAction(app.canvas.cmdExit, app.canvas);
        // Exit ends the MIDlet: the bridge no longer reports it as current.
        assertNotSame(app, MIDletBridge.getCurrentMIDlet());
        assertEquals("Hudobná výchova", EmulatorHost.start().subjects[0].name);
    }
}
