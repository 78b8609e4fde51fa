package Gardalix;

import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Main;

/**
 * MicroEmulator's window, started once a test run, that starts the MIDlet as the phone does.
 * The property midlet.impl names the file API implementation handed to --impl.
 */
public final class EmulatorHost extends Main {

    private static EmulatorHost host;

    /** Starts the MIDlet on the record store it finds and waits for the timetable. */
    public static Gardalix_2 start() throws Exception {
        open();
        host.common.startMidlet(Gardalix_2.class, null);
        final Gardalix_2 app = (Gardalix_2) MIDletBridge.getCurrentMIDlet();
        waitFor(new Condition() { public boolean holds() {
            return app.canvas != null && app.canvas.mode == 1; } });
        return app;
    }

    /**
     * Opens the window once. The record stores are files under user.home, which the build sets
     * under target/: MicroEmulator empties a memory store at each start of a MIDlet.
     */
    private static synchronized void open() {
        if ( host == null ) {
            java.util.List params = new ArrayList(Arrays.asList(new String[]{ "--rms", "file",
                    "--impl", System.getProperty("midlet.impl", "org.microemu.cldc.file.FileSystem") }));
            Common.initParams(params);
            host = new EmulatorHost();
            host.common.initDevice(params, host.selectDevicePanel.getSelectedDeviceEntry());
            host.updateDevice();
            host.validate();
            host.setVisible(true);
        }
    }

    /** Starts the MIDlet on an empty record store. */
    public static Gardalix_2 startEmpty() throws Exception {
        open();
        try {
            RecordStore.deleteRecordStore("mlrozvrh");
        }
        catch ( Exception e ) {
        }
        return start();
    }

    /** A folder of the memory card, made on the host; gives its name on the phone. */
    public static String cardFolder() {
        new java.io.File(System.getProperty("user.home"), ".microemulator/filesystem/c/Misc/Gardalix").mkdirs();
        return "c/Misc/Gardalix/";
    }

    /** Subjects, then Add, as a user fills the form. */
    public static void addSubject(Gardalix_2 app, String name, String symbol) {
        app.canvas.commandAction(app.canvas.cmdShowSubjects, app.canvas);
        app.canvas.commandAction(app.canvas.cmdAddSubject, app.canvas);
        app.subjectNameField.setString(name);
        app.subjectSymbolField.setString(symbol);
        app.commandAction(app.subjectOkCommand, app.subjectForm);
    }

    /** Subjects, then the subject at that index (the down key), then Show. */
    public static void openSubject(Gardalix_2 app, int index) {
        app.canvas.commandAction(app.canvas.cmdShowSubjects, app.canvas);
        for (int i = 0; i < index; i++) app.canvas.keyPressed(-2);
        app.canvas.commandAction(app.canvas.cmdOpenSubject, app.canvas);
    }

    /** On a subject's page, the down key until that section (0 marks, 1 timetable, 2 notes). */
    public static void section(Gardalix_2 app, int section) {
        while ( app.canvas.section != section ) app.canvas.keyPressed(-2);
    }

    /** On a subject's page: Add mark, its value and kind (0 " ", 1 "+", 2 "-", 3 "/"), OK. */
    public static void addMark(Gardalix_2 app, String value, int kind) {
        section(app, 0);
        app.canvas.commandAction(app.canvas.cmdAddGrade, app.canvas);
        app.gradeValueField.setString(value);
        app.gradeKindChoice.setSelectedIndex(kind, true);
        app.commandAction(app.gradeOkCommand, app.gradeForm);
    }

    /** On a subject's page: Add note, its text, OK. */
    public static void addNote(Gardalix_2 app, String text) {
        section(app, 2);
        app.canvas.commandAction(app.canvas.cmdAddNote, app.canvas);
        app.noteField.setString(text);
        app.commandAction(app.noteOkCommand, app.noteForm);
    }

    /** On the timetable: the cell of that day and lesson, Change subject, and the subject. */
    public static void placeLesson(Gardalix_2 app, int subject, int day, int lesson) {
        while ( app.canvas.mode != 1 ) app.canvas.commandAction(app.canvas.mode == 2 ? app.canvas.cmdBackToTimetable : app.canvas.cmdBackFromSubject, app.canvas);
        app.canvas.dayIdx = day;
        app.canvas.slotIdx = lesson;
        app.canvas.commandAction(app.canvas.cmdChangeSubject, app.canvas);
        select(app, app.subjectList, subject + 1);
    }

    /** What the canvas draws as text, one line a string. */
    public static String screen(Gardalix_2 app) {
        final StringBuffer text = new StringBuffer();
        app.canvas.paint(new Graphics() {
            private Font font = Font.getDefaultFont();
            public void setFont(Font f) { font = f; }
            public Font getFont() { return font; }
            public void setColor(int r, int g, int b) { }
            public void fillRect(int x, int y, int w, int h) { }
            public void drawRect(int x, int y, int w, int h) { }
            public void drawImage(Image i, int x, int y, int a) { }
            public void drawString(String s, int x, int y, int a) { text.append(s).append('\n'); }
        });
        return text.toString();
    }

    /**
     * Waits for the notice threads of the commands so far, as a user's next key press would: a
     * command that leaves a notice within their 100 ms could see it shown and then covered.
     */
    public static void idle(Gardalix_2 app) throws InterruptedException {
        Thread last = app.backgroundThread;
        if ( last != null ) last.join();
    }

    public static void shows(final Gardalix_2 app, final Displayable screen) throws InterruptedException {
        waitFor(new Condition() { public boolean holds() { return app.display.getCurrent() == screen; } });
    }

    /** Chooses an item of an implicit list. */
    public static void select(Gardalix_2 app, List list, int index) {
        list.setSelectedIndex(index, true);
        app.commandAction(List.SELECT_COMMAND, list);
    }

    /** Menu, then the Data item with that file mode's index, a file name and OK. */
    public static void fileJob(Gardalix_2 app, int item, String name) throws InterruptedException {
        app.canvas.commandAction(app.canvas.cmdOpenList, app.canvas);
        select(app, app.mainList, item);
        app.fileNameField.setString(name);
        idle(app);
        app.commandAction(app.fileOkCommand, app.fileForm);
    }

    public interface Condition {
        boolean holds();
    }

    public static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while ( !condition.holds() ) {
            if ( System.currentTimeMillis() > end ) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /**
     * Waits for the Information form that a command left and gives its text, after its OK and
     * that command's notice thread.
     */
    public static String notice(final Gardalix_2 app) throws InterruptedException {
        waitFor(new Condition() { public boolean holds() {
            return app.infoForm != null && app.display.getCurrent() == app.infoForm; } });
        String text = ((StringItem) app.infoForm.get(0)).getText();
        app.commandAction(app.infoOkCommand, app.infoForm);
        idle(app);
        return text;
    }

    /** The text of a Form such as the statistics screen. */
    public static String text(Displayable form) {
        String text = "";
        for (int i = 0; i < ((Form) form).size(); i++) text += ((StringItem) ((Form) form).get(i)).getText();
        return text;
    }
}
