/*
 * Repaints the canvas every refreshSeconds seconds until stopped is set.
 */
package unnamed;

import Gardalix.Gardalix_2;

public final class RepaintTimer implements Runnable {

	public TimetableCanvas canvas; public Gardalix_2 app;
	// set to true to stop the repaint loop
	public boolean stopped = false;

	public RepaintTimer(TimetableCanvas canvas, Gardalix_2 app){
		this.canvas = canvas; this.app = app;
	}

	public final void run(){
		while(!stopped){
			canvas.repaint();
			// refreshSeconds is reread each cycle; a stop request takes effect only after the
			// current sleep ends.
			try{Thread.sleep(1000*app.refreshSeconds);}catch(InterruptedException ie){}
		}
	}

}
