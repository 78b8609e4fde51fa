package unnamed;

import Gardalix.Gardalix_2;

public final class DelayedLoader implements Runnable
{
    public Gardalix_2 app;

    public DelayedLoader(Gardalix_2 gardalix)
    {
        app = gardalix;
    }

    /**
     * Waits 100 ms, then runs loadAll; an interrupt only ends the wait early.
     */
    public final void run()
    {
        try
        {
            Thread.sleep(100L);
        }
        catch(InterruptedException ignored) { }
        app.loadAll();
    }
}
