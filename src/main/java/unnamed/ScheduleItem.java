package unnamed;

import Gardalix.Gardalix_2;

public final class ScheduleItem
{
    public int dayIndex;
    public int period;
    public String text;
    public Gardalix_2 app;

    public ScheduleItem(Gardalix_2 gardalix, int dayIndex, int period, String text)
    {
        app = gardalix;
        this.dayIndex = dayIndex;
        this.period = period;
        this.text = text;
    }

    /**
     * Days 0 to 6 take texts 96 to 102 in order. Days 7 to 13 reuse the same texts with " II"
     * added. Example: day 9 with period 3 gives text 98 followed by " II 3.".
     */
    public final String toLabel()
    {
        String s = "";
        switch(dayIndex)
        {
        case 0:
            s = new StringBuffer(String.valueOf(s)).append(app.localize(96)).toString();
            break;

        case 1:
            s = new StringBuffer(String.valueOf(s)).append(app.localize(97)).toString();
            break;

        case 2:
            s = new StringBuffer(String.valueOf(s)).append(app.localize(98)).toString();
            break;

        case 3:
            s = new StringBuffer(String.valueOf(s)).append(app.localize(99)).toString();
            break;

        case 4:
            s = new StringBuffer(String.valueOf(s)).append(app.localize(100)).toString();
            break;

        case 5:
            s = new StringBuffer(String.valueOf(s)).append(app.localize(101)).toString();
            break;

        case 6:
            s = new StringBuffer(String.valueOf(s)).append(app.localize(102)).toString();
            break;

        // Days 7 to 13 map to the same text as the day seven lower.
        case 7:
            s = new StringBuffer(String.valueOf(s)).append(app.localize(96)).append(" II").toString();
            break;

        case 8:
            s = new StringBuffer(String.valueOf(s)).append(app.localize(97)).append(" II").toString();
            break;

        case 9:
            s = new StringBuffer(String.valueOf(s)).append(app.localize(98)).append(" II").toString();
            break;

        case 10:
            s = new StringBuffer(String.valueOf(s)).append(app.localize(99)).append(" II").toString();
            break;

        case 11:
            s = new StringBuffer(String.valueOf(s)).append(app.localize(100)).append(" II").toString();
            break;

        case 12:
            s = new StringBuffer(String.valueOf(s)).append(app.localize(101)).append(" II").toString();
            break;

        case 13:
            s = new StringBuffer(String.valueOf(s)).append(app.localize(102)).append(" II").toString();
            break;
        }
        // Any day outside 0 to 13 adds no prefix, so the label starts with a space, as in " 3.".
        s = new StringBuffer(String.valueOf(s)).append(" ").append(period).append(".").toString();
        return s;
    }
}
