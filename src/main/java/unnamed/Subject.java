/*
 * Groups a subject's name, code and note with fixed 999-slot arrays of grades, lessons and notes,
 * each filled from index 0 with its count marking the used length.
 */
package unnamed;

import Gardalix.Gardalix_2;

public final class Subject {

	public Gardalix_2 app;

	public String name = ""; public String code = ""; public String note = "";

	public Grade[] grades = new Grade[999]; public int gradeCount = 0;
	public ScheduleEntry[] lessons = new ScheduleEntry[999]; public int lessonCount = 0;
	public TextPreview[] notes = new TextPreview[999]; public int noteCount = 0;

	public Subject(Gardalix_2 app){
		this.app = app;
	}

	public final String averageText(){
		if(gradeCount == 0){
			return "-";
		}
		int average = 0;
		for(int i = 0; (i < gradeCount); i++){
			average += grades[i].points();
		}
		// Integer division: points 175 and 250 average to 212, which formatHundredths turns into
		// the returned text.
		average /= gradeCount;
		return app.formatHundredths(average);
	}

	public final int averageScore(){
		if(gradeCount > 0){
			int average = 0;
			for(int i = 0; (i < gradeCount); i++){
				average += grades[i].points();
			}
			average /= gradeCount;
			return average;
		} else {
			return -1;
		}
	}


}
