package Gardalix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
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
            List params = new ArrayList(Arrays.asList(new String[]{ "--rms", "memory",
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
