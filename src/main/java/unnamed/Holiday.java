package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class Holiday {

	public String name;
	// first and last day, in milliseconds
	public long start, end;

	public Holiday(String name, long start, long end){
		this.name = name; this.start = start; this.end = end;
	}

	/**
	 * Whole days from today until start: 0 when it starts today, negative once it has begun.
	 */
	public final int remaining(){
		long hours = (midnight(start) - midnight(new Date().getTime())) / (60 * 60 * 1000L);
		// hours to days, rounded, so that a daylight saving change gives no lost day
		return (int) ((hours + (hours < 0 ? -12 : 12)) / 24);
	}

	private static long midnight(long time){
		Calendar date = Calendar.getInstance();
		date.setTime(new Date(time));
		date.set(Calendar.HOUR_OF_DAY, 0);
		date.set(Calendar.MINUTE, 0);
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MILLISECOND, 0);
		return date.getTime().getTime();
	}

}
