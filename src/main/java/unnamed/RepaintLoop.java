/*
 * Repaints a timetable canvas again and again on its own thread, pausing between repaints for the
 * app's current refresh interval until stopped is set.
 */
package unnamed;

import Gardalix.Gardalix_2;

public final class RepaintLoop implements Runnable
{
    public TimetableCanvas canvas;
    public Gardalix_2 app;
    /**
     * Checked only before each repaint, so setting it ends the loop after the current sleep.
     */
    public boolean stopped;

    public RepaintLoop(TimetableCanvas canvas, Gardalix_2 gardalix)
    {
        stopped = false;
        this.canvas = canvas;
        app = gardalix;
    }

    public final void run()
    {
        while(!stopped) 
        {
            canvas.repaint();
            try
            {
                // refreshSeconds is in seconds and is re-read on every pass.
                Thread.sleep(app.refreshSeconds * 1000);
            }
            catch(InterruptedException ignored) { }
        }
    }
}
