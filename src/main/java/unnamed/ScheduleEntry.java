/*
 * One timetable slot: a day index from 0 to 13, a period number, a description and a color array,
 * with label producing its display text.
 */
package unnamed;

import Gardalix.Gardalix_2;

public final class ScheduleEntry {

	public int dayIndex, period; public String description; public int[] color;
	public Gardalix_2 app;

	public ScheduleEntry(Gardalix_2 app, int dayIndex, int period, String description, int[] color){
		// The color array is stored as given, not copied.
		this.app = app; this.dayIndex = dayIndex; this.period = period; this.description = description; this.color = color;
	}

	// days 7 to 13 are the second week
	public final String label(){
		String dayText = "";
		// Indexes 0 to 6 map to localize keys 96 to 102; 7 to 13 reuse those keys with " II"
		// appended, and any other index leaves the day text empty.
		switch(dayIndex){
			case 0:
				dayText += app.localize(96);
				break;
			case 1:
				dayText += app.localize(97);
				break;
			case 2:
				dayText += app.localize(98);
				break;
			case 3:
				dayText += app.localize(99);
				break;
			case 4:
				dayText += app.localize(100);
				break;
			case 5:
				dayText += app.localize(101);
				break;
			case 6:
				dayText += app.localize(102);
				break;
			case 7:
				dayText += app.localize(96) + " II";
				break;
			case 8:
				dayText += app.localize(97) + " II";
				break;
			case 9:
				dayText += app.localize(98) + " II";
				break;
			case 10:
				dayText += app.localize(99) + " II";
				break;
			case 11:
				dayText += app.localize(100) + " II";
				break;
			case 12:
				dayText += app.localize(101) + " II";
				break;
			case 13:
				dayText += app.localize(102) + " II";
				break;
		}
		// E.g. dayIndex 8, period 3 yields the text for key 97 followed by " II 3.".
		return dayText + " " + period + ".";
	}

}
