/*
 * Exercises the holiday list that key 0 opens from the timetable: adding through the holiday form,
 * refusing an end before a start, editing, deleting, and keeping holidays ordered by start.
 * Results are checked both in the holidays array and in the text that screen collects while the
 * canvas paints.
 */
package Gardalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.TimetableCanvas;

public class HolidaysTest {

    /** Midnight of the day that many days from today. */
    private static Date day(int fromToday) {
        // The time of day is cleared before adding days, so remaining() on a holiday starting
        // there counts exactly fromToday.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DATE, fromToday);
        return day.getTime();
    }

    private static void fill(Gardalix_2 app, String name, int begin, int end) {
        app.holidayNameField.setString(name);
        app.holidayBeginField.setDate(day(begin));
        app.holidayEndField.setDate(day(end));
        app.commandAction(app.holidayOkCommand, app.holidayForm);
    }

    @Test
    public void holidaysAreAddedEditedDeletedAndKeptInOrder() throws Exception {
        Gardalix_2 app = EmulatorHost.startEmpty();
        TimetableCanvas canvas = app.canvas;
        canvas.keyPressed(Canvas.KEY_NUM0);
        assertTrue(EmulatorHost.screen(app).contains(app.localize(59)));

        canvas.keyPressed(-5); // select on the empty list: Add
        fill(app, "Vianoce", 20, 35);
        canvas.commandAction(canvas.cmdAddEvent, canvas);
        fill(app, "Jarné prázdniny", 6, 2);
        assertSame(app.holidayForm, app.display.getCurrent()); // ends before it begins: refused
        // Beginning in 3 days, it sorts before Vianoce at 20 and becomes index 0, the selected
        // entry.
        fill(app, "Jarné prázdniny", 3, 7);
        assertEquals("Jarné prázdniny", app.holidays[0].name);
        assertEquals(0, canvas.entryIdx);
        assertEquals(3, app.holidays[0].remaining());
        String screen = EmulatorHost.screen(app);
        // Each holiday's remaining days, 3 and 20, appear as lines of their own; the last line is
        // string 58 followed by 5, the count of days 3 to 7 inclusive for the selected entry.
        assertTrue(screen, screen.contains("\n3\n") && screen.contains("\n20\n"));
        assertTrue(screen, screen.endsWith(app.localize(58) + "5\n"));

        // The down key selects Vianoce at index 1; edited to days 1 to 2, it sorts first and the
        // selection follows it to 0.
        canvas.keyPressed(-2);
        canvas.commandAction(canvas.cmdEditEvent, canvas);
        assertEquals("Vianoce", app.holidayNameField.getString());
        fill(app, "Zimné prázdniny", 1, 2);
        assertEquals("Zimné prázdniny", app.holidays[0].name);
        assertEquals(0, canvas.entryIdx);

        canvas.commandAction(canvas.cmdAddEvent, canvas);
        // Starting 40 days ago, it sorts before all others, and remaining() gives -40.
        fill(app, "Leto", -40, -5); // over: remaining is negative
        assertEquals("Leto", app.holidays[0].name);
        assertEquals(-40, app.holidays[0].remaining());
        canvas.commandAction(canvas.cmdBackEvents, canvas);
        canvas.keyPressed(Canvas.KEY_NUM0);
        // Zimné prázdniny, one day ahead, is at index 1 after Leto.
        assertEquals(1, canvas.entryIdx); // the first that has not begun

        // Deleting the selected Zimné prázdniny leaves Leto and Jarné prázdniny, and a restart
        // still finds two.
        canvas.commandAction(canvas.cmdDeleteEvent, canvas);
        assertEquals(2, app.holidayCount);
        assertEquals("Jarné prázdniny", app.holidays[1].name);
        assertEquals(2, EmulatorHost.start().holidayCount);
    }
}
