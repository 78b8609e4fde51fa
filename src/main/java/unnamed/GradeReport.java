/*
 * Holds one report's title texts and three fixed arrays of 999 grades, lessons and exams, each
 * paired with a count of filled slots. average turns the grade points into text with two decimals.
 */
package unnamed;

public final class GradeReport
{
    public String title;
    public String subtitle;
    public String footer;
    public Grade grades[];
    public int gradeCount;
    public ScheduleItem lessons[];
    public int lessonCount;
    public Exam exams[];
    public int examCount;

    public GradeReport()
    {
        title = "";
        subtitle = "";
        footer = "";
        grades = new Grade[999];
        gradeCount = 0;
        lessons = new ScheduleItem[999];
        lessonCount = 0;
        exams = new Exam[999];
        examCount = 0;
    }

    /**
     * Sums points over the first gradeCount grades and divides with integer truncation. For
     * example, 450 and 300 give 375, shown as "3.75". With no grades the result is "-".
     */
    public final String average()
    {
        String s = "-";
        if(gradeCount != 0)
        {
            int i = 0;
            int j = gradeCount;
            for(int k = 0; k < gradeCount; k++)
                i += grades[k].points();

            // points are in hundredths, so a decimal point goes before the last two digits
            String digits = new StringBuffer().append(i / j).toString();
            StringBuffer stringbuffer = new StringBuffer(digits.length() + 1);
            stringbuffer.append(digits);
            stringbuffer.insert(digits.length() - 2, '.');
            s = stringbuffer.toString();
            // An average of 50 yields ".50", so a leading zero is added to make "0.50".
            if(s.charAt(0) == '.')
                s = new StringBuffer("0").append(s).toString();
        }
        return s;
    }
}
