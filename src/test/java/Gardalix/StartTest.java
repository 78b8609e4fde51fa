package Gardalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void startsOnTheTimetableWithDefaultLessonTimes() throws Exception {
        Gardalix_2 app = EmulatorHost.startEmpty();
        assertEquals(1, app.canvas.mode);
        assertSame(app.canvas, app.display.getCurrent());
        assertEquals(0, app.subjectCount);
        assertEquals(7L * 60 * 60 * 1000, app.lessonStarts[0]);
        assertEquals(19L * 60 * 60 * 1000 + 5 * 60 * 1000, app.lessonEnds[12]);
        assertEquals(8, app.lastLesson);
        assertTrue(app.visibleDays[4] && !app.visibleDays[5]);
        // Mo-Fr rows under the header, lessons 0-8 after the header column
        assertEquals(6 * app.rowHeight, app.canvas.buffer.getHeight());
        assertEquals(10 * app.columnWidth, app.canvas.buffer.getWidth());
    }
}
