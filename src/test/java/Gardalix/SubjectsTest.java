/*
 * Drives Gardalix_2 as a user would: each test starts an app through EmulatorHost, fills form
 * fields, fires commands or keys on the app and its TimetableCanvas, then checks the subjects
 * array, the canvas selection (classIdx) and the canvas mode. Covers adding, editing, moving and
 * deleting subjects, the eight sort orders, marks and notes on a subject's page, the point value
 * of each mark kind and two-decimal averages.
 */
package Gardalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Grade;
import unnamed.TimetableCanvas;

public class SubjectsTest {

    /**
     * Joins the codes of the first subjectCount subjects in array order, so one string compares a
     * whole order; "ABC" means codes A, B and C in that order.
     */
    private static String names(Gardalix_2 app) {
        String names = "";
        for (int i = 0; i < app.subjectCount; i++) names += app.subjects[i].code;
        return names;
    }

    @Test
    public void subjectsAreAddedEditedMovedDeletedAndShown() throws Exception {
        Gardalix_2 app = EmulatorHost.startEmpty();
        TimetableCanvas canvas = app.canvas;
        EmulatorHost.addSubject(app, "Anglický jazyk", "");
        // With an empty symbol the subject form stays current and nothing is added; the next steps
        // fill the symbol on that same open form and confirm it, which makes A the first subject.
        assertSame(app.subjectForm, app.display.getCurrent()); // no symbol: refused
        assertEquals(0, app.subjectCount);
        app.subjectSymbolField.setString("A");
        app.commandAction(app.subjectOkCommand, app.subjectForm);
        EmulatorHost.addSubject(app, "Biológia", "B");
        EmulatorHost.addSubject(app, "Chémia", "C");
        assertEquals("ABC", names(app));
        // The newest subject is selected after each add, so after three adds the selection is
        // index 2.
        assertEquals(2, canvas.classIdx);

        // The selected C swaps with the subject above it and the selection follows it; at index 0
        // a further move up changes nothing.
        canvas.commandAction(canvas.cmdMoveSubjectUp, canvas);
        assertEquals("ACB", names(app));
        canvas.commandAction(canvas.cmdMoveSubjectUp, canvas);
        canvas.commandAction(canvas.cmdMoveSubjectUp, canvas); // already first
        assertEquals("CAB", names(app));
        assertEquals(0, canvas.classIdx);
        // Moving down from index 0 leaves C, still selected, at index 1, which the edit and Show
        // steps below act on.
        canvas.commandAction(canvas.cmdMoveSubjectDown, canvas);
        assertEquals("ACB", names(app));

        // Edit fills the form from the selected subject; confirming writes the new code and note
        // back into subjects[1], so names() now reads "ACHB".
        canvas.commandAction(canvas.cmdEditSubject, canvas);
        assertEquals("Chémia", app.subjectNameField.getString());
        app.subjectSymbolField.setString("CH");
        app.subjectDescField.setString("Mgr. Nová");
        app.commandAction(app.subjectOkCommand, app.subjectForm);
        assertEquals("Mgr. Nová", app.subjects[1].note);

        // Show opens the page of the selected subject (mode 0) without moving the selection; going
        // back returns to the subject list (mode 2).
        canvas.commandAction(canvas.cmdOpenSubject, canvas); // Show
        assertEquals(0, canvas.mode);
        assertEquals(1, canvas.classIdx);
        canvas.commandAction(canvas.cmdBackFromSubject, canvas);
        assertEquals(2, canvas.mode);

        // Deleting index 1 removes CH and leaves the selection on index 1, now B; deleting B, the
        // last subject, puts the selection on 0.
        canvas.commandAction(canvas.cmdDeleteSubject, canvas);
        assertEquals("AB", names(app));
        canvas.commandAction(canvas.cmdDeleteSubject, canvas); // the last: the selection moves up
        assertEquals("A", names(app));
        assertEquals(0, canvas.classIdx);
        // A second app from EmulatorHost.start() sees the one remaining subject.
        assertEquals(1, EmulatorHost.start().subjectCount);
    }

    @Test
    public void arrangeOrdersTheSubjectsInTheEightWays() throws Exception {
        Gardalix_2 app = EmulatorHost.startEmpty();
        String[] marks = { "1", "33", "222" };
        int[] notes = { 2, 0, 1 };
        for (int s = 0; s < 3; s++) {
            EmulatorHost.addSubject(app, "S" + s, "" + (char) ('A' + s));
            EmulatorHost.openSubject(app, s);
            // Each character of marks[s] becomes one mark of kind 0 on the open subject, so "222"
            // is three marks of 2.
            for (int i = 0; i < marks[s].length(); i++) EmulatorHost.addMark(app, marks[s].substring(i, i + 1), 0);
            for (int i = 0; i < notes[s]; i++) EmulatorHost.addNote(app, "n" + i);
        }
        EmulatorHost.placeLesson(app, 0, 0, 0); // timetable positions: A 1, B 2, C 0
        EmulatorHost.placeLesson(app, 1, 0, 1);
        EmulatorHost.placeLesson(app, 1, 1, 1);
        // average, marks, notes and positions, each ascending and descending
        String[] orders = { "ACB", "BCA", "ABC", "CBA", "BCA", "ACB", "CAB", "BAC" };
        for (int i = 0; i < orders.length; i++) {
            app.canvas.commandAction(app.canvas.cmdShowSubjects, app.canvas);
            app.canvas.commandAction(app.canvas.cmdSortSubjects, app.canvas);
            assertEquals(8, app.sortList.size());
            EmulatorHost.select(app, app.sortList, i);
            // The sort entry's own text is the failure message, so a failing order names the sort
            // that produced it.
            assertEquals(app.sortList.getString(i), orders[i], names(app));
        }
    }

    @Test
    public void aSubjectsPageHoldsMarksNotesAndItsTimetable() throws Exception {
        Gardalix_2 app = EmulatorHost.startEmpty();
        TimetableCanvas canvas = app.canvas;
        EmulatorHost.addSubject(app, "Fyzika", "F");
        EmulatorHost.placeLesson(app, 0, 4, 6);
        EmulatorHost.openSubject(app, 0);

        // Value 0 leaves the mark form current, as does an empty value below; the third try sets
        // value 1 with a label on that same form.
        EmulatorHost.addMark(app, "0", 0);
        assertSame(app.gradeForm, app.display.getCurrent()); // 0: refused
        app.gradeValueField.setString("");
        app.commandAction(app.gradeOkCommand, app.gradeForm); // nothing: refused
        app.gradeValueField.setString("1");
        app.gradeLabelField.setString("písomka");
        app.commandAction(app.gradeOkCommand, app.gradeForm);
        EmulatorHost.addMark(app, "2", 2);
        EmulatorHost.addMark(app, "4", 1);
        assertEquals(3, app.subjects[0].gradeCount);
        // Mark points follow the kinds checked further down: 1 of kind 0 is 100, 2 of kind 2 (2-)
        // is 225, 4 of kind 1 (4+) is 375; 700 / 3 gives 2.33.
        assertEquals("2.33", app.subjects[0].averageText()); // 100 + 225 + 375 over 3
        // Editing the selected, newest mark keeps its kind 1, so the new value 3 reads 3+.
        canvas.commandAction(canvas.cmdEditGrade, canvas);
        app.gradeValueField.setString("3");
        app.commandAction(app.gradeOkCommand, app.gradeForm);
        assertEquals("3+", app.subjects[0].grades[2].describe());
        // 3+ moves to index 1, key -3 moves the selection left to písomka at index 0, and moving
        // that right gives 3+, písomka, 2-.
        canvas.commandAction(canvas.cmdMoveGradeLeft, canvas);
        canvas.keyPressed(-3);
        canvas.commandAction(canvas.cmdMoveGradeRight, canvas);
        assertEquals("3+", app.subjects[0].grades[0].describe());
        assertEquals("písomka", app.subjects[0].grades[1].label);
        // Deleting the selected písomka leaves 3+ (275) and 2- (225): 500 / 2 is 2.50.
        canvas.commandAction(canvas.cmdDeleteGrade, canvas);
        assertEquals(2, app.subjects[0].gradeCount);
        assertEquals("2-", app.subjects[0].grades[1].describe());
        assertEquals("2.50", app.subjects[0].averageText()); // 275 + 225 over 2

        EmulatorHost.addNote(app, "");
        assertSame(app.noteForm, app.display.getCurrent()); // empty: refused
        app.noteField.setString("Priniesť kalkulačku na hodinu");
        app.commandAction(app.noteOkCommand, app.noteForm);
        EmulatorHost.addNote(app, "Referát");
        canvas.commandAction(canvas.cmdMoveNoteLeft, canvas);
        assertEquals("Referát", app.subjects[0].notes[0].text);
        // The preview holds the first ten characters followed by "...".
        assertEquals("Priniesť k...", app.subjects[0].notes[1].preview);
        // The selected note here is Referát at index 0; after the edit it reads Test, moving it
        // right puts it at index 1, and it is the note deleted.
        canvas.commandAction(canvas.cmdEditNote, canvas);
        app.noteField.setString("Test");
        app.commandAction(app.noteOkCommand, app.noteForm);
        canvas.commandAction(canvas.cmdMoveNoteRight, canvas);
        canvas.commandAction(canvas.cmdDeleteNote, canvas);
        assertEquals(1, app.subjects[0].noteCount);
        assertEquals("Priniesť kalkulačku na hodinu", app.subjects[0].notes[0].text);

        EmulatorHost.section(app, 1);
        // The Show timetable command opens the timetable (mode 1) with the cursor on this
        // subject's lesson, day 4 and slot 6.
        canvas.commandAction(canvas.cmdShowTimetable, canvas); // Show timetable
        assertEquals(1, canvas.mode);
        assertEquals(4, canvas.dayIdx);
        assertEquals(6, canvas.slotIdx);

        EmulatorHost.addSubject(app, "Chémia", "CH");
        EmulatorHost.openSubject(app, 1);
        EmulatorHost.addNote(app, "Pokus");
        EmulatorHost.addNote(app, "Laboratórium"); // the second note is selected
        canvas.commandAction(canvas.cmdBackFromSubject, canvas);
        canvas.commandAction(canvas.cmdBackToTimetable, canvas);
        canvas.dayIdx = 4;
        canvas.slotIdx = 6;
        // The cell opens Fyzika, whose single note must be the selected one here rather than index
        // 1, the selection last used on Chémia's page.
        canvas.keyPressed(-5); // the cell opens its subject, with one note, on its first note
        EmulatorHost.section(app, 2);
        assertTrue(EmulatorHost.screen(app).contains("Priniesť kalkulačku na hodinu"));
    }

    @Test
    public void marksCountInHundredthsByTheirKind() {
        String[] shown = { "2", "2+", "2-", "2/3" };
        int[] points = { 200, 175, 225, 250 };
        for (int kind = 0; kind < 4; kind++) {
            Grade grade = new Grade();
            grade.value = 2;
            grade.kind = kind;
            assertEquals(shown[kind], grade.describe());
            assertEquals(points[kind], grade.points());
        }
    }

    @Test
    public void averagesAreShownWithTwoDecimals() throws Exception {
        Gardalix_2 app = EmulatorHost.startEmpty();
        // Hundredths print as whole part, a point and two digits, with a leading zero padded in,
        // as 5 gives 0.05.
        assertEquals("2.50", app.formatHundredths(250));
        assertEquals("0.05", app.formatHundredths(5));
        assertEquals("0.75", app.formatHundredths(75));
        EmulatorHost.addSubject(app, "Dejepis", "D");
        assertEquals("-", app.subjects[0].averageText());
        assertEquals(-1, app.subjects[0].averageScore());
        EmulatorHost.openSubject(app, 0);
        EmulatorHost.addMark(app, "1", 0);
        EmulatorHost.addMark(app, "2", 2);
        // 100 + 225 = 325 over two marks is 162.5; integer division drops the half, giving 162 and
        // 1.62.
        assertEquals("1.62", app.subjects[0].averageText()); // 325 / 2, cut
        assertEquals(162, app.subjects[0].averageScore());
    }
}
