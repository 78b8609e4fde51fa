package Gardalix;

import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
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
    public static synchronized Gardalix_2 start() throws Exception {
        if ( host == null ) {
            java.util.List params = new ArrayList(Arrays.asList(new String[]{ "--rms", "memory",
                    "--impl", System.getProperty("midlet.impl", "org.microemu.cldc.file.FileSystem") }));
            Common.initParams(params);
            host = new EmulatorHost();
            host.common.initDevice(params, host.selectDevicePanel.getSelectedDeviceEntry());
            host.updateDevice();
            host.validate();
            host.setVisible(true);
        }
        host.common.startMidlet(Gardalix_2.class, null);
        final Gardalix_2 app = (Gardalix_2) MIDletBridge.getCurrentMIDlet();
        waitFor(new Condition() { public boolean holds() {
            return app.canvas != null && app.canvas.mode == 1; } });
        return app;
    }

    /** Starts the MIDlet on an empty record store. */
    public static Gardalix_2 startEmpty() throws Exception {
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
        app.canvas.commandAction(app.canvas.cmdGoHome, app.canvas);
        app.canvas.commandAction(app.canvas.cmdAddEntry, app.canvas);
        app.subjectNameField.setString(name);
        app.subjectSymbolField.setString(symbol);
        app.commandAction(app.subjectOkCommand, app.subjectForm);
    }

    /** Chooses an item of an implicit list. */
    public static void select(Gardalix_2 app, List list, int index) {
        list.setSelectedIndex(index, true);
        app.commandAction(List.SELECT_COMMAND, list);
    }

    /** Menu, then the Data item with that file mode's index, a file name and OK. */
    public static void fileJob(Gardalix_2 app, int item, String name) {
        app.canvas.commandAction(app.canvas.cmdOpenList, app.canvas);
        select(app, app.mainList, item);
        app.fileNameField.setString(name);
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

    /** Waits for the Information form that a command left and gives its text. */
    public static String notice(final Gardalix_2 app) throws InterruptedException {
        waitFor(new Condition() { public boolean holds() {
            return app.infoForm != null && app.display.getCurrent() == app.infoForm; } });
        String text = ((StringItem) app.infoForm.get(0)).getText();
        app.commandAction(app.infoOkCommand, app.infoForm);
        return text;
    }

    /** The text of a Form such as the statistics screen. */
    public static String text(Displayable form) {
        String text = "";
        for (int i = 0; i < ((Form) form).size(); i++) text += ((StringItem) ((Form) form).get(i)).getText();
        return text;
    }
}
