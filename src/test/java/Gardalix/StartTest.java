/*
 * Checks what the MIDlet does when it starts: the defaults on an empty store, that an edit is kept
 * for the next start, that records written in older layouts still load, and that a record with an
 * oversized count is dropped without harm. startOn empties the store, adds one hand-made record to
 * "mlrozvrh" and starts again, so the MIDlet reads that record.
 */
package Gardalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {

    @Test
    public void startsOnTheTimetableWithDefaultLessonTimes() throws Exception {
        Gardalix_2 app = EmulatorHost.startEmpty();
        assertEquals(1, app.canvas.mode);
        assertSame(app.canvas, app.display.getCurrent());
        assertEquals(0, app.subjectCount);
        // Lesson times are in milliseconds: lesson 0 starts at 7:00, and the last, index 12, ends
        // at 19:05.
        assertEquals(7L * 60 * 60 * 1000, app.lessonStarts[0]);
        assertEquals(19L * 60 * 60 * 1000 + 5 * 60 * 1000, app.lessonEnds[12]);
        assertEquals(8, app.lastLesson);
        assertTrue(app.visibleDays[4] && !app.visibleDays[5]);
        // Mo-Fr rows under the header, lessons 0-8 after the header column
        assertEquals(6 * app.rowHeight, app.canvas.buffer.getHeight());
        assertEquals(10 * app.columnWidth, app.canvas.buffer.getWidth());
    }

    @Test
    public void anEditIsKeptForTheNextStart() throws Exception {
        Gardalix_2 app = EmulatorHost.startEmpty();
        EmulatorHost.addSubject(app, "Chemie", "CH");
        EmulatorHost.addSubject(app, "Fyzika", "F");
        // No save command is given: the next start finds the edit all the same.
        EmulatorHost.placeLesson(app, 1, 2, 3);

        app = EmulatorHost.start();
        assertEquals(2, app.subjectCount);
        assertEquals("Chemie", app.subjects[0].name);
        assertEquals(1, app.cellSubjectIndex[2][3]);
    }

    /** A record of an older layout: format 2 or 3, or the oldest (no header), one subject. */
    private static byte[] olderRecord(int format) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Format 0 writes no version int, so its record begins directly with the subject count.
        if ( format > 0 ) out.writeInt(format);
        out.writeInt(1);
        out.writeUTF("Dejepis");
        out.writeUTF("D");
        // Only formats 2 and 3 carry this third string for each subject; the test never reads it
        // back.
        if ( format > 0 ) out.writeUTF("Mgr. Novák");
        out.writeInt(1); // marks: 2+ with its label and date
        // Mark value 2, kind 1 ("+"), then its label and a date of 0.
        out.writeInt(2);
        out.writeInt(1);
        out.writeUTF("písomka");
        out.writeLong(0);
        out.writeInt(1); // timetable: Wednesday, lesson 4
        out.writeInt(2);
        out.writeInt(4);
        // Formats 2 and 3 add the cell text "A12" to the timetable entry, then one note with a
        // date.
        if ( format > 0 ) {
            out.writeUTF("A12");
            out.writeInt(1);
            out.writeUTF("referát");
            out.writeLong(0);
        }
        if ( format == 3 ) {
            // Format 3 adds 13 start and end pairs, lesson i from 8+i hours and 45 minutes
            // (2700000 ms) long, then one holiday, a boolean and three ints, of which 30 is read
            // back as the column width.
            for (int i = 0; i < 13; i++) {
                out.writeLong((8 + i) * 3600000L);
                out.writeLong((8 + i) * 3600000L + 2700000L);
            }
            out.writeInt(1);
            out.writeUTF("Vianoce");
            out.writeLong(1000);
            out.writeLong(2000);
            out.writeBoolean(true);
            out.writeInt(30);
            out.writeInt(15);
            out.writeInt(10);
        }
        return bytes.toByteArray();
    }

    private static Gardalix_2 startOn(byte[] record) throws Exception {
        EmulatorHost.startEmpty();
        RecordStore store = RecordStore.openRecordStore("mlrozvrh", true);
        store.addRecord(record, 0, record.length);
        store.closeRecordStore();
        return EmulatorHost.start();
    }

    @Test
    public void olderRecordLayoutsStillLoad() throws Exception {
        // The step is 2 from format 0 and 1 after it, so formats 0, 2 and 3 are run.
        for (int format = 0; format <= 3; format += format == 0 ? 2 : 1) {
            Gardalix_2 app = startOn(olderRecord(format));
            assertEquals(1, app.subjectCount);
            assertEquals("Dejepis", app.subjects[0].name);
            assertEquals("2+", app.subjects[0].grades[0].describe());
            assertEquals("písomka", app.subjects[0].grades[0].label);
            assertEquals(0, app.cellSubjectIndex[2][4]);
            // Format 0 has no cell text, so the cell reads as an empty string, and it has no
            // notes.
            assertEquals(format > 0 ? "A12" : "", app.cellText[2][4]);
            assertEquals(format > 0 ? 1 : 0, app.subjects[0].noteCount);
            assertEquals(format == 3 ? "Vianoce" : null, app.holidayCount > 0 ? app.holidays[0].name : null);
            // Without format 3's times and settings, the defaults stay: lesson 0 at 7:00 and width
            // 20.
            assertEquals(format == 3 ? 8 * 3600000L : 7 * 3600000L, app.lessonStarts[0]);
            assertEquals(format == 3 ? 30 : 20, app.columnWidth);
        }
    }

    @Test
    public void aRecordWhoseCountPassesTheCapacityStopsLoadingWithoutHarm() throws Exception {
        // A header of 4, then a subject count of 1000 with no subject data after it; the MIDlet
        // must still open the timetable, with no subjects and the default 7:00 start.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(4);
        out.writeInt(1000);
        Gardalix_2 app = startOn(bytes.toByteArray());
        assertEquals(1, app.canvas.mode);
        assertEquals(0, app.subjectCount);
        assertEquals(7L * 60 * 60 * 1000, app.lessonStarts[0]);
    }
}
