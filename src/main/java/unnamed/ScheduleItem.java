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
            s += app.localize(96);
            break;

        case 1:
            s += app.localize(97);
            break;

        case 2:
            s += app.localize(98);
            break;

        case 3:
            s += app.localize(99);
            break;

        case 4:
            s += app.localize(100);
            break;

        case 5:
            s += app.localize(101);
            break;

        case 6:
            s += app.localize(102);
            break;

        // Days 7 to 13 map to the same text as the day seven lower.
        case 7:
            s += app.localize(96) + " II";
            break;

        case 8:
            s += app.localize(97) + " II";
            break;

        case 9:
            s += app.localize(98) + " II";
            break;

        case 10:
            s += app.localize(99) + " II";
            break;

        case 11:
            s += app.localize(100) + " II";
            break;

        case 12:
            s += app.localize(101) + " II";
            break;

        case 13:
            s += app.localize(102) + " II";
            break;
        }
        // Any day outside 0 to 13 adds no prefix, so the label starts with a space, as in " 3.".
        s += " " + period + ".";
        return s;
    }
}
