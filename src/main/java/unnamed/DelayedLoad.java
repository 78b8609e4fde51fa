/*
 * Waits 100 ms, then calls loadAll on the app; an interrupt just ends the wait early.
 */
package unnamed;

import Gardalix.Gardalix_2;

public final class DelayedLoad implements Runnable {

	public Gardalix_2 app;

	public DelayedLoad(Gardalix_2 app){
		this.app = app;
	}

	public final void run(){
		try{Thread.sleep(100);}catch(InterruptedException ie){}
		app.loadAll();
	}

}
