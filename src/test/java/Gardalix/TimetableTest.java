/*
 * Drives the timetable canvas with key codes and commands: the cursor, where -1 is the header row,
 * wraps over lessons 0 to 8 and the shown days; select opens lesson times, the subject choice or a
 * subject's page; other keys switch modes (0 subject page, 1 timetable, 2 subject list, 3 time
 * left, 4 events). Also covers the cell commands, and the current lesson computed from the clock
 * moved by timeAberrance, ending with the repaint thread being stopped.
 */
package Gardalix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.RepaintTimer;
import unnamed.TimetableCanvas;

public class TimetableTest {

    @Test
    public void keysMoveTheSelectionAndOpenTheScreens() throws Exception {
        Gardalix_2 app = EmulatorHost.startEmpty();
        EmulatorHost.addSubject(app, "Matematika", "M");
        EmulatorHost.placeLesson(app, 0, 1, 2);
        TimetableCanvas canvas = app.canvas;
        canvas.dayIdx = -1;
        canvas.slotIdx = 0;

        // Key codes used: -1 up, -2 down, -3 left, -4 right, -5 select; KEY_NUM6 also moves right.
        canvas.keyPressed(-1); // up from the header row wraps to Friday, past the hidden days
        assertEquals(4, canvas.dayIdx);
        canvas.keyPressed(-2); // down from Friday skips the hidden days to the header row
        assertEquals(-1, canvas.dayIdx);
        canvas.keyPressed(-3); // left from the first lesson wraps to the last
        assertEquals(8, canvas.slotIdx);
        canvas.keyPressed(Canvas.KEY_NUM6);
        assertEquals(0, canvas.slotIdx);

        // On the header row the column's lesson opens its time form, titled for lesson 0.
        canvas.keyPressed(-5); // select on the header row: the lesson times
        EmulatorHost.shows(app, app.lessonTimeForm);
        assertEquals("0. lesson", app.lessonTimeForm.getTitle());
        app.commandAction(app.lessonBackCommand, app.lessonTimeForm);

        canvas.keyPressed(-2);
        // Day 0 has nothing at slot 0, so select offers the list of subjects for the cell.
        canvas.keyPressed(-5); // an empty cell: the subject choice
        EmulatorHost.shows(app, app.subjectList);
        app.commandAction(app.subjectListBackCommand, app.subjectList);

        canvas.keyPressed(-2);
        canvas.keyPressed(-4);
        canvas.keyPressed(-4);
        canvas.keyPressed(-5); // Tuesday, lesson 2: its subject's page
        assertEquals(0, canvas.mode);
        assertEquals(0, canvas.classIdx);
        canvas.commandAction(canvas.cmdBackFromSubject, canvas);
        assertEquals(1, canvas.mode);

        canvas.keyPressed(Canvas.KEY_STAR);
        assertEquals(2, canvas.mode);
        canvas.commandAction(canvas.cmdBackToTimetable, canvas);
        canvas.keyPressed(Canvas.KEY_NUM0);
        assertEquals(4, canvas.mode);
        canvas.commandAction(canvas.cmdBackEvents, canvas);
        canvas.keyPressed(Canvas.KEY_POUND);
        assertEquals(3, canvas.mode);
        canvas.commandAction(canvas.cmdStopTimeLeft, canvas);
        assertEquals(1, canvas.mode);
    }

    @Test
    public void cellCommandsChangeSubjectDescriptionColourAndTime() throws Exception {
        Gardalix_2 app = EmulatorHost.startEmpty();
        EmulatorHost.addSubject(app, "Biológia", "BIO");
        EmulatorHost.addSubject(app, "Chémia", "CH");
        TimetableCanvas canvas = app.canvas;
        canvas.commandAction(canvas.cmdBackToTimetable, canvas);
        canvas.dayIdx = 3;
        canvas.slotIdx = 5;

        // The cursor is on an empty cell, so changing its description or colour only shows a
        // notice (60, 227).
        EmulatorHost.idle(app);
        canvas.commandAction(canvas.cmdChangeDescription, canvas);
        assertEquals(app.localize(60), EmulatorHost.notice(app));
        EmulatorHost.idle(app);
        canvas.commandAction(canvas.cmdChangeColor, canvas);
        assertEquals(app.localize(227), EmulatorHost.notice(app));

        canvas.commandAction(canvas.cmdChangeSubject, canvas);
        // Entry 0 is the no-subject choice, so list entry 2 is subject index 1, Chémia; choosing
        // it fills the cell and gives Chémia one lesson.
        assertEquals(3, app.subjectList.size());
        assertEquals(app.localize(128), app.subjectList.getString(0));
        EmulatorHost.select(app, app.subjectList, 2);
        assertEquals(1, app.cellSubjectIndex[3][5]);
        assertEquals(1, app.subjects[1].lessonCount);

        canvas.commandAction(canvas.cmdChangeDescription, canvas);
        app.cellTextField.setString("A12");
        app.commandAction(app.cellOkCommand, app.cellTextForm);
        canvas.commandAction(canvas.cmdChangeColor, canvas);
        app.redField.setString("200");
        // An emptied colour field counts as 0.
        app.greenField.setString(""); // cleared: 0
        app.blueField.setString("10");
        app.commandAction(app.colorOkCommand, app.colorForm);
        assertEquals("A12", app.subjects[1].lessons[0].description);
        assertArrayEquals(new int[]{200, 0, 10}, app.subjects[1].lessons[0].color);
        assertSame(canvas, app.display.getCurrent());

        canvas.commandAction(canvas.cmdChangeTime, canvas);
        // Start and end are kept as milliseconds from the Date, 12 h and 12 h 40 min, indexed by
        // lesson slot 5 only.
        app.lessonStartField.setDate(new Date(12 * 3600000L));
        app.lessonEndField.setDate(new Date(12 * 3600000L + 40 * 60000L));
        app.commandAction(app.lessonOkCommand, app.lessonTimeForm);
        assertEquals(12 * 3600000L, app.lessonStarts[5]);
        assertEquals(12 * 3600000L + 40 * 60000L, app.lessonEnds[5]);

        canvas.commandAction(canvas.cmdChangeSubject, canvas);
        EmulatorHost.select(app, app.subjectList, 0); // <no subject>
        assertEquals(-1, app.cellSubjectIndex[3][5]);
        assertEquals(0, app.subjects[1].lessonCount);
    }

    /**
     * The time aberrance, in seconds, that makes the clock read hour:minute:30 now, which is
     * clear of the minute's ends for the rest of the test.
     */
    private static int aberranceFor(int hour, int minute) {
        // Java's % keeps the sign of the dividend, so adding 86400 first keeps the result within
        // 0..86399 even when the target time is earlier in the day than now.
        return ( ( hour * 60 + minute ) * 60 + 30 - secondOfDay() + 86400 ) % 86400;
    }

    private static int secondOfDay() {
        Calendar now = Calendar.getInstance();
        // Reads the wall clock in the default time zone, in seconds since midnight.
        return now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
    }

    @Test
    public void timeToTheEndOfLessonFollowsTheAberranceSettingAndStops() throws Exception {
        Gardalix_2 app = EmulatorHost.startEmpty();
        TimetableCanvas canvas = app.canvas;
        canvas.commandAction(canvas.cmdShowSettings, canvas);
        app.refreshField.setString("1");
        // The field takes four characters: an hour on in the morning, a quarter back later on,
        // and lesson 0 moved to end 15 minutes after that time.
        int second = secondOfDay();
        int now = second / 60;
        // Before 12:00 (720 minutes) the clock is moved an hour on, otherwise 15 minutes back; the
        // value then stays within four characters, at most 3630 and at least -929.
        int shift = now < 720 ? 60 : -15;
        // Subtracting the current second and adding 30 makes the moved clock read shift minutes
        // later at second 30, away from minute boundaries.
        app.aberranceField.setString("" + ( shift * 60 + 30 - second % 60 ));
        // Lesson 0 runs from 30 minutes before the moved time to 15 after it, so 30 minutes have
        // elapsed and 00:15 is left.
        app.lessonStarts[0] = ( now + shift - 30 ) * 60000L;
        app.lessonEnds[0] = ( now + shift + 15 ) * 60000L;
        app.commandAction(app.settingsOkCommand, app.settingsForm);

        // KEY_POUND opens the time-left screen (mode 3), which starts the repaint thread checked
        // below.
        canvas.keyPressed(Canvas.KEY_POUND);
        String screen = EmulatorHost.screen(app);
        assertTrue(screen, screen.startsWith(app.localize(111) + " 0\n00:15\n"));
        assertEquals(30, app.timeElapsed);

        RepaintTimer timer = canvas.repaintTimer;
        Thread repaints = canvas.repaintThread;
        assertTrue(repaints.isAlive());
        canvas.commandAction(canvas.cmdStopTimeLeft, canvas);
        // Stopping must end the thread within three seconds, mark its timer stopped and clear the
        // canvas reference.
        repaints.join(3000);
        assertFalse(repaints.isAlive());
        assertTrue(timer.stopped);
        assertNull(canvas.repaintTimer);
    }

    @Test
    public void currentLessonAtALessonsFirstAndLastMinuteAndInAPause() throws Exception {
        Gardalix_2 app = EmulatorHost.startEmpty();
        int[][] cases = { // time, minutes left, elapsed
            { 7, 0, 45, 0 }, { 7, 44, 1, 44 }, { 7, 45, 10, 0 }, { 11, 30, 20, 5 } };
        String[] texts = { app.localize(111) + " 0", app.localize(111) + " 0",
            app.localize(112) + " (0/1)", app.localize(112) + " (4/5)" };
        for (int i = 0; i < cases.length; i++) {
            app.timeAberrance = aberranceFor(cases[i][0], cases[i][1]);
            app.updateCurrentLesson();
            assertEquals(texts[i], app.timeLeftText);
            assertEquals(cases[i][2], app.timeLeftMinutes);
            assertEquals(cases[i][3], app.timeElapsed);
        }
        app.timeAberrance = aberranceFor(16, 0); // after the last lesson shown
        app.updateCurrentLesson();
        assertEquals("", app.timeLeftText);
    }
}
