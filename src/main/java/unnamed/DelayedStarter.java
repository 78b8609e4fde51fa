/*
 * Delays the announcement by 100 ms on whichever thread runs it. An interrupt during the wait only
 * shortens the delay, and the call still happens.
 */
package unnamed;

import Gardalix.Gardalix_2;

/**
 * Runnable that calls showAnnouncement after a 100 ms wait.
 */
public final class DelayedStarter implements Runnable
{
    public Gardalix_2 app;

    public DelayedStarter(Gardalix_2 gardalix)
    {
        this.app = gardalix;
    }

    public final void run()
    {
        try
        {
            Thread.sleep(100L);
        }
        catch(InterruptedException ignored) { }
        this.app.showAnnouncement();
    }
}
