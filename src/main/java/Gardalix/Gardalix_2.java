/*
 * Runs a school timetable and grade book as a MIDlet. It holds subjects with their marks, notes
 * and timetable entries, plus holidays, thirteen lesson times and display settings, all in public
 * fields; the canvas and the helper objects are each given a reference to this object. Each screen
 * is built on demand by a show method, and every command from every screen comes back to
 * commandAction, which edits the shared state, usually stores it through saveToStore, and returns
 * to the canvas or a menu. The data travel as one binary record (serializeToBytes and
 * loadFromBytes) to the record store and to files, or as one value per text line (serializeToText
 * and parseData) to files and HTTP downloads. The timetable grid tables are derived from the
 * subjects' entries by rebuildCellTables, and grid edits are copied back by rebuildPositions
 * before saving. Nearly every method needs loadAll to have run first, because strings, subjects,
 * holidays, lesson times and the grid are only allocated there.
 */
package Gardalix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.DelayedLoad;
import unnamed.DelayedRefresh;
import unnamed.FileStorage;
import unnamed.Grade;
import unnamed.Holiday;
import unnamed.ScheduleEntry;
import unnamed.Subject;
import unnamed.TextPreview;
import unnamed.TimetableCanvas;

/**
 * Implements CommandListener itself, so every Form and List created below registers this object,
 * and all their commands arrive in commandAction, which tells them apart by comparing the
 * displayable and the command with the fields that hold them.
 */
public class Gardalix_2 extends MIDlet implements CommandListener {

    public Display display;
    /**
     * Shares the cursor with every form: dayIdx and slotIdx pick a grid cell, classIdx a subject,
     * gradeIdx and noteIdx an item of that subject, and entryIdx a holiday. The show methods read
     * these indexes to fill a form, and commandAction writes back through the same indexes, so
     * they must not move while a form is open.
     */
    public TimetableCanvas canvas;
    /**
     * Fixed-capacity array of 999 slots set by clearSubjects. Only the first subjectCount slots
     * are live, and the loaders accept a count up to the array length but not past it.
     */
    public Subject subjects[];
    public int subjectCount;
    /**
     * Same layout as subjects: 999 slots from clearHolidays, with holidayCount live entries at the
     * front.
     */
    public Holiday holidays[];
    public int holidayCount;

    public Form holidayForm;
    public TextField holidayNameField;
    public DateField holidayBeginField;
    public DateField holidayEndField;
    public Command holidayOkCommand;
    public Command holidayBackCommand;
    /**
     * Set by the caller before showHolidayForm. True shows an empty form and makes OK append a
     * holiday; false edits the holiday at canvas.entryIdx. The flag is read again when OK arrives,
     * so it must not change in between.
     */
    public boolean holidayAddMode;

    public Form subjectForm;
    public TextField subjectNameField;
    public TextField subjectSymbolField;
    public TextField subjectDescField;
    public Command subjectOkCommand;
    public Command subjectBackCommand;
    /**
     * Same role as holidayAddMode for the subject form: true appends a new subject, false edits
     * the one at canvas.classIdx.
     */
    public boolean subjectAddMode;

    public Form gradeForm;
    public TextField gradeValueField;
    public ChoiceGroup gradeKindChoice;
    public TextField gradeLabelField;
    public DateField gradeDateField;
    public Command gradeOkCommand;
    public Command gradeBackCommand;
    /**
     * Same role for the mark form: true appends a mark to subject canvas.classIdx, false edits the
     * mark at canvas.gradeIdx.
     */
    public boolean gradeAddMode;

    public Form noteForm;
    public TextField noteField;
    public DateField noteDateField;
    public Command noteOkCommand;
    public Command noteBackCommand;
    /**
     * Same role for the note form: true appends a note, false edits the note at canvas.noteIdx.
     */
    public boolean noteAddMode;

    /**
     * Grid of subject indexes by day (0 to 13) and lesson (0 to 12), with -1 for an empty cell.
     * rebuildCellTables derives it from the subjects' entries, and after a grid edit
     * rebuildPositions copies it back into them.
     */
    public int cellSubjectIndex   [][];
    /**
     * Description for each grid cell, an empty string when the cell holds nothing; same dimensions
     * as cellSubjectIndex.
     */
    public String cellText [][];
    /**
     * Red, green and blue for each cell. For an occupied cell the inner array is the same object
     * as the entry's color, so a write through either one is seen by both.
     */
    public int cellColor [][][];

    /**
     * Start times of the 13 lessons, in milliseconds from midnight as initLessonTimes sets them,
     * or the value DateField.getDate().getTime() returned when a time was edited. lessonEnds holds
     * the matching end times at the same indexes.
     */
    public long lessonStarts[];
    public long lessonEnds  [];

    public List subjectList;
    public Command subjectListBackCommand;
    /**
     * Opened and closed inside each loadFromStore and saveToStore call; the field only keeps the
     * last handle.
     */
    public RecordStore recordStore;
    /**
     * The reader and writer streams are kept in fields but rebuilt on every loadFromBytes and
     * serializeToBytes call.
     */
    public ByteArrayInputStream byteInput;
    public DataInputStream dataInput;
    public ByteArrayOutputStream byteOutput;
    public DataOutputStream dataOutput;

    public Form aboutForm;
    public Command aboutCommand;

    public Form cellTextForm;
    public TextField cellTextField;
    public Command cellOkCommand;
    public Command cellBackCommand;

    public Form lessonTimeForm;
    public DateField lessonStartField;
    public DateField lessonEndField;
    public Command lessonOkCommand;
    public Command lessonBackCommand;

    /**
     * Cell width and row height for the canvas. The settings handler keeps both at least 5, and
     * applySettings forces 20 and 12 on MIDP-1.0.
     */
    public int columnWidth;
    public int rowHeight;
    /**
     * Seconds between refreshes of the time left in the lesson; the settings handler keeps it at
     * least 1.
     */
    public int refreshSeconds;
    /**
     * Range of lessons shown on the canvas and scanned by updateCurrentLesson. The settings
     * handler keeps each one within 0 to 12, with lastLesson not below firstLesson. The loaders
     * only check that each one is a valid lesson index.
     */
    public int firstLesson;
    public int lastLesson;
    /**
     * Signed offset in seconds that updateCurrentLesson adds to the clock; no range is enforced.
     */
    public int timeAberrance;
    /**
     * Fourteen flags, one per day of a two-week cycle, in the order of the settings day choice:
     * Monday to Sunday, then Monday to Sunday of the second week. The settings handler keeps at
     * least one of them set.
     */
    public boolean visibleDays[];
    public boolean rotateTimetable;
    public boolean bigLetters;
    public boolean swapRowsColumns;
    /**
     * Outputs of updateCurrentLesson: the label of the current lesson or pause, the minutes left
     * and their hh:mm text, and the minutes already past. Only timeLeftText is cleared when no
     * lesson or pause matches; the other three keep their last values.
     */
    public String timeLeftText;
    public long timeLeftMinutes;
    public String timeLeftString;
    public long timeElapsed;
    /**
     * Row of strings used by localize, and also the index of the item selected in the settings
     * language choice.
     */
    public int languageIndex;
    /**
     * Current clock time as hh:mm, set by updateCurrentLesson without the aberrance offset.
     */
    public String currentTimeText;

    public Form settingsForm;
    public ChoiceGroup settingsOptionsChoice;
    public TextField columnWidthField;
    public TextField rowHeightField;
    public TextField refreshField;
    public TextField firstLessonField;
    public TextField lastLessonField;
    public ChoiceGroup dayChoice;
    public TextField aberranceField;
    public ChoiceGroup languageChoice;
    public Command settingsOkCommand;
    public Command settingsBackCommand;

    public List deleteList;
    public Command deleteBackCommand;

    public Form colorForm;
    public TextField redField;
    public TextField greenField;
    public TextField blueField;
    public Command colorOkCommand;
    public Command colorBackCommand;

    public Form warningForm;
    public Command warningOkCommand;
    public Command warningBackCommand;

    public Form fileForm;
    public TextField fileNameField;
    public Command fileOkCommand;
    public Command fileBackCommand;

    /**
     * Selects what the file form does: 0 open a binary file, 1 open binary data from a URL, 2 save
     * a binary file, 3 export the statistics text, 4 open a text file, 5 open text from a URL, 6
     * save a text file. showFileForm and the file branch of commandAction both switch on it.
     */
    public int fileMode;
    
    public Form infoForm;
    public Command infoOkCommand;
    /**
     * Screen that was current when showAnnouncement opened the information form; the OK command
     * returns to it.
     */
    public Displayable returnDisplayable;
    /**
     * Notices collected during one command. commandAction clears it at its start, its branches and
     * applySettings append localized texts to it, and showAnnouncement shows it and clears it.
     */
    public String message;
    /**
     * Handle on the DelayedRefresh that is started at the end of every commandAction call;
     * showAnnouncement drops the reference after it shows a notice.
     */
    public DelayedRefresh backgroundTask;
    public Thread backgroundThread;
    /**
     * DelayedLoad started by startApp; loadAll drops these references when it finishes.
     */
    public DelayedLoad splashTask;
    public Thread splashThread;

    /**
     * Display names for the settings language choice, in the same order as the rows of strings.
     */
    public String languageNames[];
    /**
     * One row per language, each indexed by the same message number. Every row must have an entry
     * for every number that localize is called with.
     */
    public String[][] strings;

    public List statisticsList;
    public Command statisticsBackCommand;
    public Form exportForm;
    public Command exportOkCommand;
    public Command exportBackCommand;
    /**
     * Text of the statistics report last shown, kept so that the export command writes exactly
     * what is on screen.
     */
    public String exportText;
    public List mainList;
    public Command mainBackCommand;
    public List sortList;
    public Command sortBackCommand;
    /**
     * Shared buffer for the text format. serializeToText builds it value by value, and parseData
     * fills it and walks it with parsePos as the read cursor. Both use the same field, so a read
     * and a write must not overlap.
     */
    public String parseText = null;
    public int parsePos;

    // --------------------------------------------------------------------------
    public final void showSortMenu() {

        // Builds an IMPLICIT list of the eight sort orders, messages 202 to 209. The selected
        // index 0 to 7 picks the rule in the sortList branch of commandAction, where even indexes
        // sort ascending and odd ones descending.
        sortList = new List( localize(201), javax.microedition.lcdui.List.IMPLICIT, new String[]{
                    localize(202),
                    localize(203),
                    localize(204),
                    localize(205),
                    localize(206),
                    localize(207),
                    localize(208),
                    localize(209),
                }, null);
        // Back returns straight to the canvas in commandAction, leaving the order unchanged.
        sortBackCommand = new Command( localize(196), Command.BACK, 1 );
        sortList.addCommand( sortBackCommand );
        sortList.setCommandListener( this );
        display.setCurrent ( sortList );
    }

    // --------------------------------------------------------------------------
    public final void showMainMenu() {

        // The item order is a contract with the mainList branch of commandAction: 0 statistics, 1
        // open, 2 open from web, 3 save, 4 delete, then 5 to 7 the text-format import, web import
        // and export. Reordering the items here without changing that branch runs the wrong
        // action.
        mainList = new List( localize(200), javax.microedition.lcdui.List.IMPLICIT, new String[]{
                    localize(199),
                    localize(106),
                    localize(107),
                    localize(108),
                    localize(105),
                    localize(229),
                    localize(230),
                    localize(231),
                }, null);
        // The list is rebuilt on every call, so a caller that wants to keep the highlight must
        // read getSelectedIndex before the call and restore it afterwards, as the delete and open
        // branches do.
        mainBackCommand = new Command( localize(196), Command.BACK, 1 );
        mainList.addCommand( mainBackCommand );
        mainList.setCommandListener( this );
        display.setCurrent ( mainList );
    }

    // --------------------------------------------------------------------------
    public final void showStatisticsMenu() {

        // Four items whose indexes select the report built in the statisticsList branch: 0
        // lessons, 1 marks, 2 notes, 3 everything.
        statisticsList = new List( localize(192), javax.microedition.lcdui.List.IMPLICIT );
        statisticsList.append( localize(193), null );
        statisticsList.append( localize(194), null );
        statisticsList.append( localize(195), null );
        statisticsList.append( localize(197), null );
        // Back leads to the main list.
        statisticsBackCommand = new Command( localize(196), Command.BACK, 2 );
        statisticsList.setCommandListener( this );
        statisticsList.addCommand( statisticsBackCommand );
        display.setCurrent( statisticsList );
    }

    // --------------------------------------------------------------------------
    public final void showExportForm(String title, String text) {

        // Shows a report with an export command, which switches to the file form in mode 3, and a
        // back command to the statistics list. The caller stores the same text in exportText.
        exportForm = new Form( title );
        exportForm.append( text );
        exportOkCommand = new Command( localize(198), Command.SCREEN, 2 );
        exportBackCommand = new Command( localize(196), Command.BACK, 1 );
        exportForm.setCommandListener( this );
        exportForm.addCommand( exportBackCommand );
        exportForm.addCommand( exportOkCommand );
        display.setCurrent( exportForm );
    }

    // --------------------------------------------------------------------------
    public final String localize(int index) {

        // Looks up a message in the active language row. Before initStrings has run, strings is
        // null and this throws NullPointerException; a number past the end of the row throws
        // ArrayIndexOutOfBoundsException.
        return strings[languageIndex][index];
    }

    // --------------------------------------------------------------------------
    public final void initStrings() {

        // The order must match the rows of strings, because the settings handler stores the chosen
        // item index directly as languageIndex.
        languageNames = new String[]{
            "english",
            "slovenčina", // 1
            "čeština", // 2
        };
        // An entry's position in its row is its message number, and localize uses these numbers
        // directly. Inserting or removing an entry in one row therefore shifts every later message
        // in that row.
        strings = new String[][]{
            // English
            {
                "Show", // 0
                "Add", // 1
                "Edit", // 2
                "Move up", // 3
                "Move down", // 4
                "Delete", // 5
                "Back", // 6
                "Add mark", // 7
                "Edit mark", // 8
                "Move left", // 9
                "Move right", // 10
                "Delete mark", // 11
                "Delete all marks", // 12
                "Add note", // 13
                "Edit note", // 14
                "Move left",
                "Move right", // 16
                "Delete note", // 17
                "Delete all notes", // 18
                "Show timetable", // 19
                "Back", // 20
                "Show subject", // 21
                "Subjects", // 22
                "Holidays", // 23
                "Time to the end of lesson", // 24
                "Change subject", // 25
                "Change descr.", // 26
                "Change time", // 27
                "Settings...", // 28
                "About...", // 29
                "Exit", // 30
                "Back", // 31
                "Add", // 32
                "Edit", // 33
                "Delete", // 34
                "Back", // 35
                "Mo", // 36
                "Tu", // 37
                "We", // 38
                "Th", // 39
                "Fr", // 40
                "Sa", // 41
                "Su", // 42
                "Marks:", // 43
                "<no marks>", // 44
                "Count:",     // 45
                "Average:",   // 46
                "Timetable:", // 47
                "<none>",     // 48
                "Count:",     // 49
                "Notes:",     // 50
                "<no notes>", // 51
                "Count:",     // 52
                "Marks:",     // 53
                "TT:",        // 54
                "Notes:",     // 55
                "<no subjects>", // 56
                "Time:",      // 57
                "Duration:",      // 58
                "<no holidays>",     // 59
                "There isn't any subject - can't add description.", // 60
                "Information", // 61
                "OK", // 62
                "Open", // 63
                "Open from web", // 64
                "Save", // 65
                "Export to a TXT file", // 66
                "Filename:", // 67
                "This function opens all application data from a choosen file. PREVIOUS DATA WILL BE DELETED.", // 68
                "This function opens all application data from a choosen file. PREVIOUS DATA WILL BE DELETED.", // 69
                "This function saves all application data to a file (subjects, marks, notes, timetable, holidays and settings).", // 70
                "This function exports showed informations to a file.", // 71
                "OK", // 72
                "Back", // 73
                "Subjects", // 74
                "Marks",
                "Timetable positions",
                "Notes",
                "Timetable times",
                "Holidays", // 79
                "Settings", // 80
                "Delete:", // 81
                "Back", // 82
                "Settings", // 83
                "Options:", // 84
                "rotate timetable", // 85
                "big letters", // 86
                "change rows/columns", // 87
                "Timetable column width", // 88
                "Row height:", // 89
                "Refreshing of a time to the end of lesson (in seconds):", // 90
                "First lesson:", // 91
                "Last lesson:", // 92
                "Timetable days:", // 93
                "Time to the end of lesson - aberrance (in seconds):", // 94
                "Time movement (depends on the time zone and daylight saving):", // 95
                "Monday", // 96
                "Tuesday", // 97
                "Wednesday", // 98
                "Thursday", // 99
                "Friday", // 100
                "Saturday", // 101
                "Sunday", // 102
                "Language:", // 103
                "OK", // 104
                "Delete", // 105
                "Open", // 106
                "Open from web", // 107
                "Save", // 108
                "Export", // 109
                "Back", // 110
                "Lesson:", // 111
                "Pause:", // 112
                "lesson", // 113
                "Begin:", // 114
                "End:", // 115
                "OK", // 116
                "Back", // 117
                "Description", // 118
                "Description (for example name of the classroom)", // 119
                "OK", // 120
                "Back", // 121
                "About...", // 122
                "version", // 123
                "Author of the program is not responsible for possible losses made by using of the program. Terms of use:", // 124
                "More info and new versions:", // 125
                "Back", // 126
                "Change subject:", // 127
                "<no subject>", // 128
                "Back", // 129
                "New subject", // 130
                "Name:", // 131
                "Symbol:", // 132
                "Description (for example teacher's name):", // 133
                "OK", // 134
                "Back", // 135
                "Add holiday", // 136
                "Name:", // 137
                "Begin:", // 138
                "End:", // 139
                "OK", // 140
                "Back", // 141
                "New mark", // 142
                "Description", // 143
                "Date", // 144
                "OK", // 145
                "Back", // 146
                "-new note", // 147
                "-edit note", // 148
                "Date", // 149
                "OK", // 150
                "Back", // 151
                "The width of the column can not be smaller than 5. It was set to 5. ", // 152
                "The height of the row can not be smaller than 5. It was set to 5. ", // 153
                "The refreshing time can not be smaller than 1. It was set to 1. ", // 154
                "Value of the first lesson can not be smaller than 0. It was set to 0. ", // 155
                "Value of the first lesson can not be bigger than 12. It was set to 12. ", // 156
                "Value of the last lesson can not be smaller than 0. It was set to 0. ", // 157
                "Value of the last lesson can not be bigger than 12. It was set to 12. ", // 158
                "Value of the last lesson can not be smaller than value of the first lesson. It was set to the value of first lesson. ", // 159
                "It was not choosen any day. The options are set to show Monday of the first week. ", // 160
                "Attention", // 161
                "OK", // 162
                "Back", // 163
                "All subjects including marks, notes and timetable positions will be deleted. Continue?", // 164
                "All marks from all subjects will be deleted. Continue?", // 165
                "All timetable positions will be deleted. Continue?",     // 166
                "All notes from all subjects will be deleted. Continue?", // 167
                "All timetable times will be set to the default values. Continue?", // 168
                "All holidays will be deleted. Continue?", // 169
                "All settings will be set to defaults. Continue?", // 170
                "The data were successfully opened. ", // 171
                "Error while reading data. Maybe the file path is not correct or this mobile phone does not support reading or writing files in a filesystem. ", // 172
                "The data were successfully opened. ", // 173
                "Error while reading data. ", // 174
                "The data were successfully saved.  ", // 175
                "This file already exists. ", // 176
                "Error while saving data. Maybe the file path is not correct or this mobile phone does not support reading or writing files in a filesystem. ", // 177
                "Marks:", // 178
                "Count:", // 179
                "Average:", // 180
                "Timetable:", // 181
                "Count:",     // 182
                "Notes:",     // 183
                "Count:",     // 184
                "The data were successfully exported to a file. ", // 185
                "This file already exists. ", // 186
                "Error while saving data. Maybe the file path is not correct or this mobile phone does not support reading or writing files in a filesystem. ", // 187
                "Deleted. ", // 188
                "This mobile phone supports only MIDP-1.0. This values were set to default: column width=20, row height=12. ", // 189
                "This mobile phone supports only MIDP-1.0. It is not possible to rotate the timetable. This setting were set to default. ", // 190
                "Statistics...", // 191
                "Statistics", // 192
                "Timetable", // 193
                "Marks", // 194
                "Notes", // 195
                "Back", // 196
                "All", // 197
                "Export to a file", // 198
                "Statistics", // 199
                "Data", // 200
                "Arrange", // 201
                "By average - ascending", // 202
                "By average - descending", // 203
                "By marks-count - ascending", // 204
                "By marks-count - descending", // 205
                "By notes-count - ascending", // 206
                "By notes-count - descending", // 207
                "By count of timetable positions - ascending", // 208
                "By count of timetable positions - descending", // 209
                "Count of the lessons in the timetable:", // 210
                "Average count:", // 211
                "Maximal count:", // 212
                "Minimal count:", // 213
                "Average of all marks:", // 214
                "Average of average in all subjects:", // 215
                "Maximal average:", // 216
                "Minimal average:", // 217
                "Count of all marks:", // 218
                "Average count of marks:", // 219
                "Maximal count:", // 220
                "Minimal count:", // 221
                "Count of all notes:", // 222
                "Average count of notes:", // 223
                "Maximal count:", // 224
                "Minimal count:", // 225
                "Change color", // 226
                "There isn't any subject - can't change color.", // 227
                "Color", // 228
                "Import from text format", // 229
                "Import from text format (www)", // 230
                "Export to text format", // 231
            },
            // 1 Slovak
            {
                "Zobraziť", // 0
                "Pridať", // 1
                "Upraviť", // 2
                "Hore", // 3
                "Dole", // 4
                "Vymazať", // 5
                "Späť", // 6
                "Pridať známku", // 7
                "Upraviť známku", // 8
                "Doľava", // 9
                "Doprava", // 10
                "Vymazať známku", // 11
                "Vymazať všetky", // 12
                "Pridať poznámku", // 13
                "Upraviť poznámku", // 14
                "Doľava", // 15
                "Doprava", // 16
                "Vymazať poznámku", // 17
                "Vymazať všetky", // 18
                "Gardalix", // 19
                "Späť", // 20
                "Zobraziť predmet", // 21
                "Predmety", // 22
                "Prázdniny", // 23
                "Čas do konca hodiny", // 24
                "Zmeniť predmet", // 25
                "Zmeniť popis", // 26
                "Zmeniť čas", // 27
                "Nastavenia...", // 28
                "O programe...", // 29
                "Koniec", // 30
                "Späť", // 31
                "Pridať", // 32
                "Upraviť", // 33
                "Vymazať", // 34
                "Späť", // 35
                "Po", // 36
                "Ut", // 37
                "St", // 38
                "Št", // 39
                "Pi", // 40
                "So", // 41
                "Ne", // 42
                "Známky:", // 43
                "<žiadne známky>", // 44
                "Počet:",     // 45
                "Priemer:",   // 46
                "Gardalix:", // 47
                "<nie je>",     // 48
                "Počet:",     // 49
                "Poznámky:",     // 50
                "<žiadne poznámky>", // 51
                "Počet:",     // 52
                "Známky:",     // 53
                "Gardalix:",        // 54
                "Pozn.:",          // 55
                "<žiadne predmety>", // 56
                "Čas:",      // 57
                "Trvanie:",  // 58
                "<žiadne prázdniny>",     // 59
                "Na tomto mieste nie je žiadny predmet - nedá sa zmeniť popis.", // 60
                "Informácia", // 61
                "OK", // 62
                "Otvoriť", // 63
                "Otvoriť www", // 64
                "Uložiť", // 65
                "Export do TXT súboru", // 66
                "Názov súboru:", // 67
                "Táto možnosť načíta všetky dáta zo súboru. Pôvodné budú vymazané.", // 68
                "Táto možnosť načíta všetky dáta zo súboru. Pôvodné budú vymazané.", // 69
                "Táto možnosť uloží všetky dáta uložené v tejto aplikácii do súboru (predmety, známky, poznámky, gardalix, prázdniny a nastavenia).", // 70
                "Táto možnosť exportuje zobrazené informácie do súboru.", // 71
                "OK", // 72
                "Späť", // 73
                "Predmety", // 74
                "Známky", // 75
                "Pozície v rozvrhu", // 76
                "Poznámky", // 77
                "Časy v rozvrhu", // 78
                "Prázdniny", // 79
                "Nastavenia", // 80
                "Vymazanie", // 81
                "Späť", // 82
                "Nastavenia", // 83
                "Možnosti:", // 84
                "otočiť gardalix", // 85
                "veľké písmo", // 86
                "vymeniť riadky/stĺpce", // 87
                "Šírka stĺpca v rozvrhu:", // 88
                "Výška riadku:", // 89
                "Obnovovanie času do konca hodiny (v sekundách):", // 90
                "Prvá hodina:", // 91
                "Posledná hodina:", // 92
                "Dni v rozvrhu:", // 93
                "Čas do konca hodiny - odchylka (v sekundách):", // 94
                "Posun hodín (v závislosti od časového pásma a letného času):", // 95
                "Pondelok", // 96
                "Utorok", // 97
                "Streda", // 98
                "Štvrtok", // 99
                "Piatok", // 100
                "Sobota", // 101
                "Nedeľa", // 102
                "Jazyk:", // 103
                "OK", // 104
                "Vymazanie", // 105
                "Otvoriť", // 106
                "Otvoriť www", // 107
                "Uložiť", // 108
                "Export", // 109
                "Späť", // 110
                "Hodina:", // 111
                "Prestávka:", // 112
                "hodina", // 113
                "Začiatok:", // 114
                "Koniec:", // 115
                "OK", // 116
                "Späť", // 117
                "Popis", // 118
                "Popis (napr. názov učebne)", // 119
                "OK", // 120
                "Späť", // 121
                "O programe...", // 122
                "verzia", // 123
                "Autor programu nie je zodpovedný za akékoľvek škody spôsobené používaním programu. Podmienky používania:", // 124
                "Viac informácií a nové verzie:", // 125
                "Späť", // 126
                "Zmeniť predmet:", // 127
                "<žiadny predmet>", // 128
                "Späť", // 129
                "Nový predmet", // 130
                "Názov:", // 131
                "Značka:", // 132
                "Popis (napr. meno vyučujúceho):", // 133
                "OK", // 134
                "Späť", // 135
                "Pridať prázdniny", // 136
                "Názov:", // 137
                "Začiatok:", // 138
                "Koniec:", // 139
                "OK", // 140
                "Späť", // 141
                "Nová známka", // 142
                "Popis", // 143
                "Dátum", // 144
                "OK", // 145
                "Späť", // 146
                "-nová poznámka", // 147
                "-upraviť poznámku", // 148
                "Dátum", // 149
                "OK", // 150
                "Späť", // 151
                "Šírka stĺpca nemôže byť menšia ako 5. Hodnota nastavená na 5. ", // 152
                "Výška riadku nemôže byť menšia ako 5. Hodnota nastavená na 5. ", // 153
                "Čas obnovovania nemôže byť menší ako 1. Hodnota nastavená na 1. ", // 154
                "Minimálna hodnota prvej hodiny je 0. Hodnota nastavená na 0. ", // 155
                "Maximálna hodnota prvej hodiny je 12. Hodnota nastavená na 12. ", // 156
                "Minimálna hodnota poslednej hodiny je 0. Hodnota nastavená na 0. ", // 157
                "Maximálna hodnota poslednej hodiny je 12. Hodnota nastavená na 12. ", // 158
                "Hodnota poslednej hodiny nemôže byť menšia ako hodnota prvej hodiny. Hodnota poslednej hodiny bola nastavená na hodnotu prvej. ", // 159
                "Nebol vybraný žiadny deň v rozvrhu. Nastavenia boli zmenené na zobrazenie pondelku prvého týždňa. ", // 160
                "Upozornenie", // 161
                "OK", // 162
                "Späť", // 163
                "Budú vymazané všetky predmety vrátane známok, pozícií v rozvrhu a poznámok. Pokračovať?", // 164
                "Budú vymazané známky zo všetkých predmetov. Pokračovať?", // 165
                "Budú vymazané pozície v rozvrhu všetkých predmetov. Pokračovať?", // 166
                "Budú vymazané poznámky zo všetkých predmetov. Pokračovať?", // 167
                "Všetky časy hodín v rozvrhu budú obnovené na pôvodné hodnoty. Pokračovať?", // 168
                "Všetky prázdniny budú vymazané. Pokračovať?", // 169
                "Budú obnovené všetky pôvodné hodnoty nastavení. Pokračovať?", // 170
                "Údaje boli úspešne načítané zo súboru. ", // 171
                "Chyba pri načítavaní údajov zo súboru. Pravdepodobne ste zadali nesprávnu cestu k súboru alebo telefón nepodporuje prístup k systému súborov. ", // 172
                "Údaje boli úspešne načítané zo súboru. ", // 173
                "Chyba pri načítavaní údajov zo súboru. ", // 174
                "Údaje boli úspešne uložené do súboru.  ", // 175
                "Súbor už existuje.", // 176
                "Chyba pri ukladaní do súboru. Pravdepodobne ste zadali nesprávnu cestu k súboru alebo telefón nepodporuje prístup k systému súborov. ", // 177
                "Známky:", // 178
                "Počet:", // 179
                "Priemer:", // 180
                "Gardalix:", // 181
                "Počet:",     // 182
                "Poznámky:",     // 183
                "Počet:",     // 184
                "Údaje boli úspešne exportované do súboru. ", // 185
                "Súbor už existuje.", // 186
                "Chyba pri ukladaní do súboru. Pravdepodobne ste zadali nesprávnu cestu k súboru alebo telefón nepodporuje prístup k systému súborov. ", // 187
                "Vymazané. ", // 188
                "Keďže mobil podporuje iba MIDP-1.0, boli obnovené tieto hodnoty: šírka stĺpca=20, výška riadku=12. ", // 189
                "Keďže mobil podporuje iba MIDP-1.0, nie je možné otočiť gardalix. Nastavenie bolo obnovené na pôvodné. ", // 190
                "Štatistiky...", // 191
                "Štatistiky", // 192
                "Gardalix", // 193
                "Známky", // 194
                "Poznámky", // 195
                "Späť", // 196
                "Celkové", // 197
                "Export do súboru", // 198
                "Štatistiky", // 199
                "Dáta", // 200
                "Zoradiť", // 201
                "Priemer - vzostupne", // 202
                "Priemer - zostupne", // 203
                "Počet známok - vzostupne", // 204
                "Počet známok - zostupne", // 205
                "Počet poznámok - vzostupne", // 206
                "Počet poznámok - zostupne", // 207
                "Poč. pozicií v rozvrhu - vzostupne", // 208
                "Poč. pozicií v rozvrhu - zostupne", // 209
                "Celkový počet hodín v rozvrhu:", // 210
                "Priemerný počet pozícií jedného predmetu v rozvrhu:", // 211
                "Najvyšší počet pozícií jedného predmetu v rozvrhu:", // 212
                "Najnižší počet pozícií jedného predmetu v rozvrhu:", // 213
                "Celkový priemer známok:", // 214
                "Priemerný priemer známok:", // 215
                "Najvyšší priemer:", // 216
                "Najnižší priemer:", // 217
                "Celkový počet známok:", // 218
                "Priemerný počet známok:", // 219
                "Najvyšší počet:", // 220
                "Najnižší počet:", // 221
                "Celkový počet poznámok:", // 222
                "Priemerný počet poznámok:", // 223
                "Najvyšší počet:", // 224
                "Najnižší počet:", // 225
                "Zmeniť farbu", // 226
                "Na tomto mieste sa nenachádza žiadny predmet. Farba sa nedá zmeniť.", // 227
                "Farba", // 228
                "Importovať z textového formátu", // 229
                "Importovať z textového formátu (www)", // 230
                "Exportovať do textového formátu", // 231
            },
            // 2 Czech
            {
                "Zobrazit", // 0
                "Přidat", // 1
                "Upravit", // 2
                "Posunout nahoru", // 3
                "Posunout dolů", // 4
                "Smazat", // 5
                "Zpět", // 6
                "Přidat známku", // 7
                "Upravit známku", // 8
                "Posunout vlevo", // 9
                "Posunout vpravo", // 10
                "Smazat známku", // 11
                "Smazat všechny", // 12
                "Přidat poznámku", // 13
                "Upravit poznámku", // 14
                "Posunout doleva", // 15
                "Posunout doprava", // 16
                "Smazat poznámku", // 17
                "Smazat všechny", // 18
                "Gardalix", // 19
                "Zpět", // 20
                "Zobrazit předmět", // 21
                "Předměty", // 22
                "Prázdniny", // 23
                "Čas do konce hodiny", // 24
                "Změnit předmět", // 25
                "Změnit popis", // 26
                "Změnit čas", // 27
                "Nastavení...", // 28
                "O programu...", // 29
                "Konec", // 30
                "Zpět", // 31
                "Přidat", // 32
                "Upraviť", // 33
                "Smazat", // 34
                "Zpět", // 35
                "Po", // 36
                "Út", // 37
                "St", // 38
                "Čt", // 39
                "Pá", // 40
                "So", // 41
                "Ne", // 42
                "Známky:", // 43
                "<žádné známky>", // 44
                "Počet:",     // 45
                "Průměr:",   // 46
                "Gardalix:", // 47
                "<není>",     // 48
                "Počet:",     // 49
                "Poznámky:",     // 50
                "<žádné poznámky>", // 51
                "Počet:",     // 52
                "Známky:",     // 53
                "Gardalix:",        // 54
                "Pozn.:",          // 55
                "<žádné předměty>", // 56
                "Čas:",      // 57
                "Doba:",  // 58
                "<žádné prázdniny>",     // 59
                "Nění zde vložen žádný předmět - nejde změnit popis.", // 60
                "Informace", // 61
                "OK", // 62
                "Otevřít", // 63
                "Otevřít www", // 64
                "Uložit", // 65
                "Export do TXT souboru", // 66
                "Názov souboru:", // 67
                "Tato možnost načítá všecky data ze souboru. Původní budou data budou smazána.", // 68
                "Tato možnost načítá všecky data ze souboru. Původní budou data budou smazána.", // 69
                "Tato možnost uloží všecky data uložené v této aplikaci do souboru (předměty, známky, poznámky, gardalix, prázdniny a nastavení).", // 70
                "Tato možnost exportuje zobrazené informace do souboru.", // 71
                "OK", // 72
                "Zpět", // 73
                "Předměty", // 74
                "Známky", // 75
                "Pozice v rozvrhu", // 76
                "Poznámky", // 77
                "Časy v rozvrhu", // 78
                "Prázdniny", // 79
                "Nastavení", // 80
                "Smazat", // 81
                "Zpět", // 82
                "Nastavení", // 83
                "Možnosti:", // 84
                "otočit gardalix", // 85
                "velké písmo", // 86
                "vyměnit řádky / sloupce", // 87
                "Šířka sloupce v rozvrhu:", // 88
                "Výška řádku:", // 89
                "Obnovovaní času do konce hodiny (v sekundách):", // 90
                "První hodina:", // 91
                "Poslední hodina:", // 92
                "Dny v rozvrhu:", // 93
                "Čas do konce hodiny - odchylka (v sekundách):", // 94
                "Posun hodin (v závislosti na časovém pásma a letním času):", // 95
                "Pondělí", // 96
                "Úterý", // 97
                "Středa", // 98
                "Čtvrtek", // 99
                "Pátek", // 100
                "Sobota", // 101
                "Neděle", // 102
                "Jazyk:", // 103
                "OK", // 104
                "Smazat", // 105
                "Otevřít", // 106
                "Otevřít www", // 107
                "Uložit", // 108
                "Export", // 109
                "Zpět", // 110
                "Hodina:", // 111
                "Přestávka:", // 112
                "hodina", // 113
                "Začátek:", // 114
                "Konec:", // 115
                "OK", // 116
                "Zpět", // 117
                "Popis", // 118
                "Popis (např. název učebny)", // 119
                "OK", // 120
                "Zpěť", // 121
                "O programu...", // 122
                "verze", // 123
                "Autor programu není zodpovědný za jakékoliv škody způsobené používaním programu. Podmínky používaní:", // 124
                "Víc informácí a nové verze:", // 125
                "Zpět", // 126
                "Změnit předmět:", // 127
                "<žádný předmět>", // 128
                "Zpět", // 129
                "Nový předmět", // 130
                "Název:", // 131
                "Zkratka:", // 132
                "Popis (napr. jméno vyučujícího):", // 133
                "OK", // 134
                "Zpět", // 135
                "Přidat prázdniny", // 136
                "Název:", // 137
                "Začátek:", // 138
                "Konec:", // 139
                "OK", // 140
                "Zpět", // 141
                "Nová známka", // 142
                "Popis", // 143
                "Datum", // 144
                "OK", // 145
                "zpět", // 146
                "-nová poznámka", // 147
                "-upravit poznámku", // 148
                "Datum", // 149
                "OK", // 150
                "Zpěť", // 151
                "Šířka sloupce nemůže být menší než 5. Hodnota nastavena na 5. ", // 152
                "Výška řádku nemůže být menší než 5. Hodnota nastavena na 5. ", // 153
                "Čas obnovení nemůže být menší než 1. Hodnota nastavena na 1. ", // 154
                "Minimální hodnota první hodiny je 0. Hodnota nastavena na 0. ", // 155
                "Maximální hodnota první hodiny je 12. Hodnota nastavena na 12. ", // 156
                "Minimální hodnota poslední hodiny je 0. Hodnota nastavena na 0. ", // 157
                "Maximální hodnota poslední hodiny je 12. Hodnota nastavena na 12. ", // 158
                "Hodnota poslední hodiny nemůže být menší naž hodnota první hodiny. Hodnota poslední hodiny byla nastavena na hodnotu první. ", // 159
                "Nebyl vybrán žádný den v rozvrhu. Nastavení bylo změněné na pondělí prvního týdne. ", // 160
                "Upozornění", // 161
                "OK", // 162
                "Zpět", // 163
                "Budou smazány všecky předměty vrátane včetně známek, pozic v rozvrhu a poznámek. Pokračovat?", // 164
                "Budou smazány známky ze všech předmětů. Pokračovat?", // 165
                "Budou smazány pozice předmětů v rozvrhu. Pokračovat?", // 166
                "Budou smazány poznámky ze všech předmětů. Pokračovat?", // 167
                "Všechny časy hodin v rozvrhu budou obnovené na původní hodnoty. Pokračovat?", // 168
                "Všecky prázdniny budou smazány. Pokračovat?", // 169
                "Budou obnoveny všecky původní hodnoty nastavení. Pokračovat?", // 170
                "Údaje byli úspěšně načteny ze souboru. ", // 171
                "Chyba při načítání údajů ze souboru. Prvděpodobně jste zadali špatnou cestu k souboru nebo telefon nepodporuje přístup k systému souborů. ", // 172
                "Údaje byli úspěšně načteny ze souboru. ", // 173
                "Chyba při načítání údajů ze souboru. ", // 174
                "Údaje byli úspěšně uloženy do souboru.  ", // 175
                "Soubor už existuje.", // 176
                "Chyba při ukladaní do souboru. Prvděpodobně jste zadali špatnou cestu k souboru nebo telefon nepodporuje přístup k systému souborů. ", // 177
                "Známky:", // 178
                "Počet:", // 179
                "Průměr:", // 180
                "Gardalix:", // 181
                "Počet:",     // 182
                "Poznámky:",     // 183
                "Počet:",     // 184
                "Údaje byli úspěšně exportované do souboru. ", // 185
                "Soubor už existuje.", // 186
                "Chyba při ukladaní do souboru. Prvděpodobně jste zadali špatnou cestu k souboru nebo telefon nepodporuje přístup k systému souborů. ", // 187
                "Smazáno. ", // 188
                "Jelikož mobil podporuje poze MIDP-1.0, byly obnoveny tyto hodnoty: šířka sloupce=20, výška řádku=12. ", // 189
                "Jelikož mobil podporuje poze MIDP-1.0, nNení možné otočit gardalix. Nastavení bylo obnoveno na původní. ", // 190
                "Statistiky...", // 191
                "Statistiky", // 192
                "Gardalix", // 193
                "Známky", // 194
                "Poznámky", // 195
                "Zpět", // 196
                "Celkové", // 197
                "Export do souboru", // 198
                "Statistiky", // 199
                "Data", // 200
                "Seřadit", // 201
                "Průměr - vzestupně", // 202
                "Průměr - sestupně", // 203
                "Počet známek - vzestupně", // 204
                "Počet známek - sestupně", // 205
                "Počet poznámek - vzestupně", // 206
                "Počet poznámek - sestupně", // 207
                "Poč. pozic v rozvrhu - vzestupně", // 208
                "Poč. pozic v rozvrhu - sestupně", // 209
                "Celkový počet hodin v rozvrhu:", // 210
                "Průměrný počet pozic jednoho předmětu v rozvrhu:", // 211
                "Nejvyšší počet pozíc jednoho předmětu v rozvrhu:", // 212
                "Nejnižší počet pozíc jednoho předmětu v rozvrhu:", // 213
                "Celkový průměr známek:", // 214
                "Průměrný průměr známek:", // 215
                "Nejvyšší průměr:", // 216
                "Nejnižší průměr:", // 217
                "Celkový počet známek:", // 218
                "Průměrný počet známek:", // 219
                "Nejvyšší počet:", // 220
                "Nejnižší počet:", // 221
                "Celkový počet poznámek:", // 222
                "Průměrný počet poznámek:", // 223
                "Nejvyšší počet:", // 224
                "Nejnižší počet:", // 225
                "Změnit barvu", // 226
                "Na tomto místě není žádný předmět. Barva nelze změnit.", // 227
                "Barva", // 228
                "Importovať z textového formátu", // 229
                "Importovať z textového formátu (www)", // 230
                "Exportovať do textového formátu", // 231
            },
        };
    }
    
    // --------------------------------------------------------------------------
    public final void showAnnouncement() {
        
        // Does nothing while message is empty, so it can be called after any command. Otherwise it
        // remembers the current screen, shows the collected text under an information title, and
        // clears message so that the same text is not shown twice.
        if ( !message.equals("") ) {
            // Read before setCurrent switches to the information form, so the saved screen is the
            // one the notice covers.
            returnDisplayable = display.getCurrent();
            infoForm = new Form ( localize(61) );
            infoOkCommand = new Command( localize(62), Command.SCREEN, 1 );
            infoForm.addCommand( infoOkCommand );
            infoForm.setCommandListener( this );
            infoForm.append ( message );
            display.setCurrent( infoForm );
            message = "";
            // Drops the references to the refresh task and its thread; nothing here stops the
            // thread.
            backgroundTask = null;
            backgroundThread = null;
        }
    }

    // --------------------------------------------------------------------------
    public final String getRootPath() {
            
        // Takes the first root reported by FileStorage.listRoots and adds a slash. With a null
        // result or no roots the path is empty, and the default file names below become relative
        // paths that start with Misc.
        String[] roots = FileStorage.listRoots ( );
        String path = "";
        if ( roots != null && roots.length > 0 )
            path = roots[0] + "/";
        return path;
    }

    // --------------------------------------------------------------------------
    public final void showFileForm() {
        
        // Title, default name and help text are each chosen from fileMode in three parallel groups
        // of ifs. A mode outside 0 to 6 gives an untitled form with an empty name and no help
        // text.
        String title = "";
        if ( fileMode == 0 || fileMode == 4 ) title = localize(63);
        if ( fileMode == 1 || fileMode == 5 ) title = localize(64);
        if ( fileMode == 2 || fileMode == 6 ) title = localize(65);
        if ( fileMode == 3 ) title = localize(66);
        fileForm = new Form ( title );
        String filename = "";
        // Open modes prefill only the folder, so the user types the file name.
        if ( fileMode == 0 || fileMode == 4 ) filename = getRootPath() + "Misc/Gardalix/";
        // Web modes start with the scheme prefix, and downloadUrl later casts the opened
        // connection to HttpConnection.
        if ( fileMode == 1 || fileMode == 5 ) filename = "http://";
        // Save modes prefill a name built from today's date by formatFileDate, for example
        // year_03_07 for day 7 of the third month, with no extension.
        if ( fileMode == 2 || fileMode == 6 ) filename = getRootPath() + "Misc/Gardalix/" + formatFileDate(new Date().getTime());
        if ( fileMode == 3 ) filename = getRootPath() + "Misc/Gardalix/export.txt";
        // Names longer than 64 characters cannot be typed.
        fileNameField = new TextField ( localize(67), filename, 64, TextField.ANY );
        fileForm.append ( fileNameField );
        if ( fileMode == 0 || fileMode == 4 ) fileForm.append( localize(68) );
        if ( fileMode == 1 || fileMode == 5 ) fileForm.append( localize(69) );
        if ( fileMode == 2 || fileMode == 6 ) fileForm.append( localize(70) );
        if ( fileMode == 3 ) fileForm.append( localize(71) );
        fileOkCommand = new Command( localize(72), Command.SCREEN, 1 );
        fileBackCommand = new Command( localize(73), Command.BACK, 2 );
        fileForm.addCommand( fileOkCommand );
        fileForm.addCommand( fileBackCommand );
        // Builds the form without showing it; every caller follows with
        // display.setCurrent(fileForm).
        fileForm.setCommandListener( this );
    }

    // --------------------------------------------------------------------------
    public final void resetSettings() {
        
        // Defaults used at startup before the stored record is read, and by the settings item of
        // the delete menu. Lessons 0 to 8 are shown, and the time left refreshes every 30 seconds.
        columnWidth = 20;
        rowHeight = 12;
        refreshSeconds = 30;
        firstLesson = 0;
        lastLesson = 8;
        // Monday to Friday of the first week are visible, and the weekend and all of the second
        // week are hidden. The fresh array replaces the old one, so the loaders then write into
        // this new array.
        visibleDays = new boolean[]{true,true,true,true,true,false,false,false,false,false,false,false,false,false};
        rotateTimetable = false;
        bigLetters = false;
        swapRowsColumns = false;
        // The language falls back to row 0 of strings.
        languageIndex = 0;
        timeAberrance = 0;
    }

    // --------------------------------------------------------------------------
    public final void showDeleteMenu() {

        // The item order is a contract with two branches of commandAction: the deleteList branch
        // picks the warning text by index, and the warningForm branch performs the deletion by the
        // same index.
        String deleteMenuItems[] = new String[]{
            localize(74),
            localize(75),
            localize(76),
            localize(77),
            localize(78),
            localize(79),
            localize(80),
        };
        deleteList = new List ( localize(81), javax.microedition.lcdui.List.IMPLICIT, deleteMenuItems, null );
        deleteBackCommand = new Command( localize(82), Command.BACK, 1 );
        deleteList.addCommand( deleteBackCommand );
        // Builds the list without showing it; callers call setCurrent themselves, after restoring
        // a highlight when they need one.
        deleteList.setCommandListener( this );
    }

    // --------------------------------------------------------------------------
    public final void showSettingsForm() {
        
        // Builds the settings form from the current field values. Nothing is written back until
        // the OK command, where every value is read, clamped and then applied through
        // applySettings.
        settingsForm = new Form( localize(83) );
        
        settingsOptionsChoice = new ChoiceGroup( localize(84), ChoiceGroup.MULTIPLE );
        settingsOptionsChoice.append( localize(85), null );
        settingsOptionsChoice.append( localize(86), null );
        settingsOptionsChoice.append( localize(87), null );
        // Indexes 0 rotate, 1 big letters and 2 swapped rows and columns are read back in the same
        // order by the settings handler.
        settingsOptionsChoice.setSelectedIndex(0, rotateTimetable);
        settingsOptionsChoice.setSelectedIndex(1, bigLetters);
        settingsOptionsChoice.setSelectedIndex(2, swapRowsColumns);
        // Field widths of 3, 3, 3, 2, 2 and 4 characters cap what can be typed, for example at
        // most 999 for the column width and 99 for a lesson number, which the handler then clamps
        // to 12.
        columnWidthField = new TextField( localize(88), columnWidth + "", 3, TextField.NUMERIC );
        rowHeightField = new TextField( localize(89), rowHeight + "", 3, TextField.NUMERIC );
        refreshField = new TextField( localize(90), refreshSeconds + "", 3, TextField.NUMERIC );
        firstLessonField = new TextField( localize(91), firstLesson + "", 2, TextField.NUMERIC );
        lastLessonField = new TextField( localize(92), lastLesson + "", 2, TextField.NUMERIC );
        dayChoice = new ChoiceGroup( localize(93), ChoiceGroup.MULTIPLE );
        // NUMERIC fields accept a leading minus sign, so the aberrance can be negative; four
        // characters allow values from -999 to 9999.
        aberranceField = new TextField( localize(94), timeAberrance + "", 4, TextField.NUMERIC );
        // The seven first-week days, then the same seven with II appended, give 14 items whose
        // indexes match those of visibleDays.
        dayChoice.append( localize(96), null );
        dayChoice.append( localize(97), null );
        dayChoice.append( localize(98), null );
        dayChoice.append( localize(99), null );
        dayChoice.append( localize(100), null );
        dayChoice.append( localize(101), null );
        dayChoice.append( localize(102), null );
        dayChoice.append( localize(96) + " II", null );
        dayChoice.append( localize(97) + " II", null );
        dayChoice.append( localize(98) + " II", null );
        dayChoice.append( localize(99) + " II", null );
        dayChoice.append( localize(100) + " II", null );
        dayChoice.append( localize(101) + " II", null );
        dayChoice.append( localize(102) + " II", null );
        // Restores the current day flags and needs visibleDays to hold at least 14 entries, as
        // resetSettings and the loaders leave it.
        for (int i = 0; i < 14; i++) dayChoice.setSelectedIndex(i, visibleDays[i]);
        languageChoice = new ChoiceGroup( localize(103), ChoiceGroup.EXCLUSIVE );
        for (int i = 0; i < languageNames.length; i++ ) languageChoice.append( languageNames[i], null );
        // languageIndex must be below languageNames.length, or setSelectedIndex throws
        // IndexOutOfBoundsException.
        languageChoice.setSelectedIndex(languageIndex, true);
        
        // Items are appended in display order; the handler reads each one through its own field,
        // so this order only affects the layout.
        settingsForm.append( languageChoice );
        settingsForm.append( settingsOptionsChoice );
        settingsForm.append( columnWidthField );
        settingsForm.append( rowHeightField );
        settingsForm.append( refreshField );
        settingsForm.append( aberranceField );
        settingsForm.append( firstLessonField );
        settingsForm.append( lastLessonField );
        settingsForm.append( dayChoice );
        
        settingsOkCommand = new Command( localize(104), Command.OK, 1 );
        settingsBackCommand = new Command( localize(110), Command.BACK, 2 );
        settingsForm.addCommand( settingsOkCommand );
        settingsForm.addCommand( settingsBackCommand );
        // Builds the form without showing it. commandAction also calls this after a deletion, so
        // that the next view of the form shows the reset values.
        settingsForm.setCommandListener( this );
    }

    // --------------------------------------------------------------------------
    public final void updateCurrentLesson() {

        // Cleared first, so an empty timeLeftText means the time falls before the first shown
        // lesson, after the last one, or outside every lesson and pause.
        timeLeftText = "";
        Calendar now = Calendar.getInstance();
        int nowHour = now.get( Calendar.HOUR_OF_DAY );
        int nowMinute = now.get( Calendar.MINUTE );
        // Formatted before the aberrance is applied, so it shows the device clock. At exactly
        // midnight the text is empty, because formatMinutes turns 0 into an empty string.
        currentTimeText = formatMinutes( (long) (nowHour*60 + nowMinute) );
        // timeAberrance is in seconds, as its settings label says. It is added to the current
        // second, the whole minutes are carried into the minute and hour, and the hour wraps past
        // midnight. For example, 23:50:30 plus 900 gives 23:65, then 24:05, then 0:05.
        int nowSecond = now.get( Calendar.SECOND ) + timeAberrance;
        while ( nowSecond < 0 ) { nowMinute--; nowSecond += 60; };
        nowMinute += nowSecond / 60;
        while ( nowMinute >= 60 ) { nowHour++; nowMinute -= 60; };
        while ( nowHour  >= 24 ) nowHour -= 24;
        // Scans only the lessons from firstLesson to lastLesson and returns at the first lesson or
        // pause that contains the adjusted time. If two lessons overlap, the lower lesson number
        // wins.
        for (int i = firstLesson; i <= lastLesson; i++) {
            // Times are split into hours and minutes by whole division. For 7:55, 28500000 ms
            // divided by 60000 is 475 minutes, which gives hour 7 and minute 55. There is no wrap
            // at 24 hours here, so the stored values are expected to lie within one day.
            int beginHour = (int) ( ( lessonStarts[i] / 60000L ) / 60L );
            int beginMinute = (int) ( ( lessonStarts[i] / 60000L ) % 60L );
            int endHour = (int) ( ( lessonEnds[i] / 60000L ) / 60L );
            int endMinute = (int) ( ( lessonEnds[i] / 60000L ) % 60L );
            // Half-open test: a lesson from 7:00 to 7:45 covers 7:00 up to 7:44. At 7:45 the check
            // moves on to the pause test for the next lesson.
            if (beginHour*60+beginMinute <= nowHour*60+nowMinute && endHour*60+endMinute > nowHour*60+nowMinute) {
                timeLeftText = localize(111) + " " + i;
                // For lesson 0 from 7:00 to 7:45 at 7:30, 15 minutes are left, formatted as 00:15,
                // and 30 minutes have passed.
                timeLeftMinutes = (endHour*60+endMinute) - (nowHour*60+nowMinute);
                timeLeftString = formatMinutes(timeLeftMinutes);
                timeElapsed = (nowHour*60+nowMinute) - (beginHour*60+beginMinute);
                return;
            }
            // The pause test starts from the second shown lesson, because the gap before
            // firstLesson does not lie between two shown lessons.
            if ( i > firstLesson && i <= lastLesson ) {
                int prevEndHour = (int) ( ( lessonEnds[i-1] / 60000L ) / 60L );
                int prevEndMinute = (int) ( ( lessonEnds[i-1] / 60000L ) % 60L );
                int curBeginHour = (int) ( ( lessonStarts[i] / 60000L ) / 60L );
                int curBeginMinute = (int) ( ( lessonStarts[i] / 60000L ) % 60L );
                // With lesson 0 ending at 7:45 and lesson 1 starting at 7:55, at 7:47 the text is
                // the pause label followed by (0/1), 8 minutes are left and 2 have passed. The
                // minute the previous lesson ends counts as part of the pause, matching the
                // half-open lesson test.
                if (prevEndHour*60+prevEndMinute <= nowHour*60+nowMinute && curBeginHour*60+curBeginMinute > nowHour*60+nowMinute) {
                    timeLeftText = localize(112) + " (" + (i-1) + "/" + i + ")";
                    timeLeftMinutes = (curBeginHour*60+curBeginMinute) - (nowHour*60+nowMinute);
                    timeLeftString = formatMinutes(timeLeftMinutes);
                    timeElapsed = (nowHour*60+nowMinute) - (prevEndHour*60+prevEndMinute);
                    return;
                }
                
            }
        }
    }

    // --------------------------------------------------------------------------
    public final String formatMinutes(long minutes) {
        
        // Returns an empty string for zero, so a lesson that ends right now shows no time.
        // Otherwise hours and minutes are padded to two digits: 75 gives 01:15 and 5 gives 00:05.
        // Hours are not limited, so 1500 gives 25:00.
        String text = "";
        if ( minutes != 0 ) {
            String h = (int) (minutes / 60L) + "";
            String m = (int) (minutes % 60L) + "";
            while ( h.length() < 2 ) h = "0" + h;
            while ( m.length() < 2 ) m = "0" + m;
            text = h + ":" + m;
        }
        return text;
    }

    // --------------------------------------------------------------------------
    public final void showLessonTimeForm() {
        
        // Edits the lesson at canvas.slotIdx. The title is the lesson number followed by the
        // localized word for lesson, such as 3. lesson.
        lessonTimeForm = new Form( canvas.slotIdx + ". " + localize(113) );
        // TIME fields in the default zone. The handler stores getDate().getTime() unchanged, so
        // the stored value depends on how the device converts a time-only field.
        lessonStartField = new DateField ( localize(114), DateField.TIME, TimeZone.getDefault() );
        lessonEndField = new DateField ( localize(115), DateField.TIME, TimeZone.getDefault() );
        lessonStartField.setDate( new Date(lessonStarts[canvas.slotIdx]) );
        lessonEndField.setDate( new Date(lessonEnds[canvas.slotIdx]) );
        lessonTimeForm.append ( lessonStartField );
        lessonTimeForm.append ( lessonEndField );
        lessonOkCommand = new Command( localize(116), Command.SCREEN, 1 );
        lessonBackCommand = new Command( localize(117), Command.BACK, 2 );
        lessonTimeForm.addCommand( lessonOkCommand );
        lessonTimeForm.addCommand( lessonBackCommand );
        // Builds the form without showing it; the caller switches to it.
        lessonTimeForm.setCommandListener( this );
    }

    // --------------------------------------------------------------------------
    public final void showCellTextForm() {
        
        cellTextForm = new Form( localize(118) );
        // Prefilled with the description of the cell at canvas.dayIdx and canvas.slotIdx, up to
        // 100 characters. The handler writes the text to cellText and copies it into the subjects
        // through rebuildPositions, so a description is kept only for a cell that holds a subject.
        cellTextField = new TextField ( localize(119), cellText[canvas.dayIdx][canvas.slotIdx], 100, TextField.ANY );
        cellTextForm.append ( cellTextField );
        cellOkCommand = new Command( localize(120), Command.SCREEN, 1 );
        cellBackCommand = new Command( localize(121), Command.BACK, 2 );
        cellTextForm.addCommand( cellOkCommand );
        cellTextForm.addCommand( cellBackCommand );
        cellTextForm.setCommandListener( this );
    }

    // --------------------------------------------------------------------------
    public final void showCellColorForm() {
        
        colorForm = new Form( localize(228) );
        // Prefills red, green and blue from the cell's color array. The handler stores whatever
        // number parseNumber returns for each field, and a cleared field becomes 0.
        redField = new TextField ( "R:", cellColor[canvas.dayIdx][canvas.slotIdx][0] + "", 3, TextField.NUMERIC );
        greenField = new TextField ( "G:", cellColor[canvas.dayIdx][canvas.slotIdx][1] + "", 3, TextField.NUMERIC );
        blueField = new TextField ( "B:", cellColor[canvas.dayIdx][canvas.slotIdx][2] + "", 3, TextField.NUMERIC );
        colorForm.append ( redField );
        colorForm.append ( greenField );
        colorForm.append ( blueField );
        colorOkCommand = new Command( localize(120), Command.SCREEN, 1 );
        colorBackCommand = new Command( localize(121), Command.BACK, 2 );
        colorForm.addCommand( colorOkCommand );
        colorForm.addCommand( colorBackCommand );
        // Builds the form without showing it; the caller switches to it.
        colorForm.setCommandListener( this );
    }

    // --------------------------------------------------------------------------
    public final void showAboutForm() {
        
        // Static text with the version number and contact lines, plus a single back command.
        aboutForm = new Form( localize(122) );
        aboutForm.append( "Gardalix\n"
                + localize(123) + " 5.6\n\n" +
                "Copyright (c) 2005-2006 Example Author\n" +
                "e-mail: author@mail.example\n" +
                "ICQ: 000000000\n" +
                "http://author.example\n\n" +
                localize(124) + " http://author.example/podmienky\n\n" +
                localize(125) + " http://author.example/java/gardalix" );
        // Back returns to the canvas in commandAction.
        aboutCommand = new Command( localize(126), Command.BACK, 1 );
        aboutForm.setCommandListener( this );
        aboutForm.addCommand( aboutCommand );
    }

    // --------------------------------------------------------------------------
    public final void loadFromBytes(byte[] data) throws IOException {
        
        // The first int selects the layout: 4, 3 and 2 are version tags, and any other value is
        // the subject count of the oldest layout, which has no tag. Only version 4 carries every
        // field that serializeToBytes writes; the older layouts leave the fields they lack at
        // their current values.
        byteInput = new ByteArrayInputStream(data);
        dataInput = new DataInputStream(byteInput);
        // An IOException from truncated data, or an IllegalArgumentException from checkIndex,
        // stops reading at the failing field. Every field assigned before that point keeps its new
        // value, and the rest keep what they held. Both reach the caller as an IOException.
        try {
            // Read as a tag first; the last branch handles a value that is no tag.
            int number = dataInput.readInt();
            if ( number == 4 ) {  // latest version
                // Every count is checked against the array length plus one, so a count equal to
                // the capacity passes: with 999 subject slots, 999 is accepted and 1000 fails.
                subjectCount = checkIndex( dataInput.readInt(), subjects.length + 1 );
                for (int i = 0; i < subjectCount; i++) {
                    // A new Subject replaces each slot, so any reference to an old subject object
                    // held elsewhere no longer matches the array. The lengths of the new subject's
                    // grades, lessons and notes arrays set the limits for the counts that follow.
                    subjects[i] = new Subject(this);
                    subjects[i].name = dataInput.readUTF();
                    subjects[i].code = dataInput.readUTF();
                    subjects[i].note = dataInput.readUTF();
                    // Each mark is four fields in this order: value, kind, label and timestamp.
                    subjects[i].gradeCount = checkIndex( dataInput.readInt(), subjects[i].grades.length + 1 );
                    for (int j = 0; j < subjects[i].gradeCount; j++) {
                        subjects[i].grades[j] = new Grade();
                        subjects[i].grades[j].value = dataInput.readInt();
                        subjects[i].grades[j].kind = dataInput.readInt();
                        subjects[i].grades[j].label = dataInput.readUTF();
                        subjects[i].grades[j].timestamp = dataInput.readLong();
                    }
                    subjects[i].lessonCount = checkIndex( dataInput.readInt(), subjects[i].lessons.length + 1 );
                    for (int j = 0; j < subjects[i].lessonCount; j++) {
                        // The day is checked against the 14 day flags and the lesson against the
                        // 13 lesson times. The colour starts as black and is overwritten from the
                        // colour block at the end of the record.
                        subjects[i].lessons[j] = new ScheduleEntry(
                            this,
                            checkIndex( dataInput.readInt(), visibleDays.length ), // index of day
                            checkIndex( dataInput.readInt(), lessonStarts.length ), // index of lesson
                            dataInput.readUTF(), // description
                            new int[]{0,0,0} 
                        );
                    }
                    subjects[i].noteCount = checkIndex( dataInput.readInt(), subjects[i].notes.length + 1 );
                    for (int j = 0; j < subjects[i].noteCount; j++) {
                        // A note is its text followed by its timestamp; the constructor receives
                        // the text before the timestamp is set.
                        subjects[i].notes[j] = new TextPreview(dataInput.readUTF());
                        subjects[i].notes[j].timestamp = dataInput.readLong();
                    }
                }
                // All 13 lesson time pairs follow, whether or not those lessons are shown.
                for (int i = 0; i < lessonStarts.length; i++) {
                    lessonStarts[i] = dataInput.readLong();
                    lessonEnds[i] = dataInput.readLong();
                }
                holidayCount = checkIndex( dataInput.readInt(), holidays.length + 1 );
                for (int i = 0; i < holidayCount; i++) {
                    // Java evaluates the arguments left to right, so the record order is name,
                    // start, end.
                    holidays[i] = new Holiday( dataInput.readUTF(), dataInput.readLong(), dataInput.readLong() );
                }
                // Layout values are taken as stored, without the clamps of the settings form.
                // Callers run applySettings afterwards, which only adjusts them on MIDP-1.0.
                columnWidth = dataInput.readInt();
                rowHeight = dataInput.readInt();
                refreshSeconds = dataInput.readInt();
                firstLesson = checkIndex( dataInput.readInt(), lessonStarts.length );
                lastLesson = checkIndex( dataInput.readInt(), lessonStarts.length );
                // Reads exactly 14 flags into the existing array, matching the 14 written by the
                // serializers.
                for (int i = 0; i < 14; i++) visibleDays[i] = dataInput.readBoolean();
                rotateTimetable = dataInput.readBoolean();
                timeAberrance = dataInput.readInt();
                // A reserved int that both serializers write as 0; it is read and dropped to keep
                // the fields after it aligned.
                dataInput.readInt();
                bigLetters = dataInput.readBoolean();
                swapRowsColumns = dataInput.readBoolean();
                // Must name an existing language row, or every later localize call would fail.
                languageIndex = checkIndex( dataInput.readInt(), strings.length );
                // The colour block comes last and follows the same subject and entry order as the
                // entries above, three ints per entry, each read into a fresh array.
                for (int i = 0; i < subjectCount; i++) {
                    for (int j = 0; j < subjects[i].lessonCount; j++) {
                        subjects[i].lessons[j].color = new int[3];
                        for (int k = 0; k < 3; k++) {
                            subjects[i].lessons[j].color[k] = dataInput.readInt();
                        }
                    }
                }
            }
            else
            if ( number == 3 ) {
                // Version 3 matches version 4 up to the holidays, then holds a skipped flag and
                // only three layout values; everything from firstLesson on keeps its current
                // value.
                subjectCount = checkIndex( dataInput.readInt(), subjects.length + 1 );
                for (int i = 0; i < subjectCount; i++) {
                    subjects[i] = new Subject(this);
                    subjects[i].name = dataInput.readUTF();
                    subjects[i].code = dataInput.readUTF();
                    subjects[i].note = dataInput.readUTF();
                    subjects[i].gradeCount = checkIndex( dataInput.readInt(), subjects[i].grades.length + 1 );
                    for (int j = 0; j < subjects[i].gradeCount; j++) {
                        subjects[i].grades[j] = new Grade();
                        subjects[i].grades[j].value = dataInput.readInt();
                        subjects[i].grades[j].kind = dataInput.readInt();
                        subjects[i].grades[j].label = dataInput.readUTF();
                        subjects[i].grades[j].timestamp = dataInput.readLong();
                    }
                    subjects[i].lessonCount = checkIndex( dataInput.readInt(), subjects[i].lessons.length + 1 );
                    for (int j = 0; j < subjects[i].lessonCount; j++) {
                        subjects[i].lessons[j] = new ScheduleEntry(
                            this,
                            checkIndex( dataInput.readInt(), visibleDays.length ), // index of day
                            checkIndex( dataInput.readInt(), lessonStarts.length ), // index of lesson
                            dataInput.readUTF(), // description
                            new int[]{0,0,0}
                        );
                    }
                    subjects[i].noteCount = checkIndex( dataInput.readInt(), subjects[i].notes.length + 1 );
                    for (int j = 0; j < subjects[i].noteCount; j++) {
                        subjects[i].notes[j] = new TextPreview(dataInput.readUTF());
                        subjects[i].notes[j].timestamp = dataInput.readLong();
                    }
                }
                for (int i = 0; i < lessonStarts.length; i++) {
                    lessonStarts[i] = dataInput.readLong();
                    lessonEnds[i] = dataInput.readLong();
                }
                holidayCount = checkIndex( dataInput.readInt(), holidays.length + 1 );
                for (int i = 0; i < holidayCount; i++) {
                    holidays[i] = new Holiday( dataInput.readUTF(), dataInput.readLong(), dataInput.readLong() );
                }
                // A stored flag that nothing here uses; reading it keeps the next ints aligned.
                dataInput.readBoolean();
                columnWidth = dataInput.readInt();
                rowHeight = dataInput.readInt();
                refreshSeconds = dataInput.readInt();
            }
            else
            if ( number == 2 ) {
                // Version 2 holds only the subjects; lesson times, holidays and settings keep
                // their current values.
                subjectCount = checkIndex( dataInput.readInt(), subjects.length + 1 );
                for (int i = 0; i < subjectCount; i++) {
                    subjects[i] = new Subject(this);
                    subjects[i].name = dataInput.readUTF();
                    subjects[i].code = dataInput.readUTF();
                    subjects[i].note = dataInput.readUTF();
                    subjects[i].gradeCount = checkIndex( dataInput.readInt(), subjects[i].grades.length + 1 );
                    for (int j = 0; j < subjects[i].gradeCount; j++) {
                        subjects[i].grades[j] = new Grade();
                        subjects[i].grades[j].value = dataInput.readInt();
                        subjects[i].grades[j].kind = dataInput.readInt();
                        subjects[i].grades[j].label = dataInput.readUTF();
                        subjects[i].grades[j].timestamp = dataInput.readLong();
                    }
                    subjects[i].lessonCount = checkIndex( dataInput.readInt(), subjects[i].lessons.length + 1 );
                    for (int j = 0; j < subjects[i].lessonCount; j++) {
                        subjects[i].lessons[j] = new ScheduleEntry(this, checkIndex( dataInput.readInt(), visibleDays.length ), checkIndex( dataInput.readInt(), lessonStarts.length ), dataInput.readUTF(), new int[]{0,0,0});
                    }
                    subjects[i].noteCount = checkIndex( dataInput.readInt(), subjects[i].notes.length + 1 );
                    for (int j = 0; j < subjects[i].noteCount; j++) {
                        subjects[i].notes[j] = new TextPreview(dataInput.readUTF());
                        subjects[i].notes[j].timestamp = dataInput.readLong();
                    }
                }
            }
            else
            {
                // Untagged layout: the int already read is the subject count. Subjects and entries
                // carry no description there and there are no notes, so those are set to empty and
                // to 0.
                subjectCount = checkIndex( number, subjects.length + 1 );
                for (int i = 0; i < subjectCount; i++) {
                    subjects[i] = new Subject(this);
                    subjects[i].name = dataInput.readUTF();
                    subjects[i].code = dataInput.readUTF();
                    subjects[i].note = "";
                    subjects[i].gradeCount = checkIndex( dataInput.readInt(), subjects[i].grades.length + 1 );
                    for (int j = 0; j < subjects[i].gradeCount; j++) {
                        subjects[i].grades[j] = new Grade();
                        subjects[i].grades[j].value = dataInput.readInt();
                        subjects[i].grades[j].kind = dataInput.readInt();
                        subjects[i].grades[j].label = dataInput.readUTF();
                        subjects[i].grades[j].timestamp = dataInput.readLong();
                    }
                    subjects[i].lessonCount = checkIndex( dataInput.readInt(), subjects[i].lessons.length + 1 );
                    for (int j = 0; j < subjects[i].lessonCount; j++) {
                        subjects[i].lessons[j] = new ScheduleEntry(this, checkIndex( dataInput.readInt(), visibleDays.length ), checkIndex( dataInput.readInt(), lessonStarts.length ), "", new int[]{0,0,0});
                    }
                    subjects[i].noteCount = 0;
                }
            }
        }
        catch ( IllegalArgumentException e ) {
            // Converts the range failures of checkIndex, so callers only need to handle
            // IOException for a bad record.
            throw new IOException();
        }
    }

    // --------------------------------------------------------------------------
    private int checkIndex(int value, int limit) {

        // Accepts 0 <= value < limit and returns it unchanged. Anything else throws
        // IllegalArgumentException: loadFromBytes turns it into an IOException, and parseData
        // passes it on to its caller.
        if ( value < 0 || value >= limit ) throw new IllegalArgumentException();
        // For example checkIndex(12, 13) returns 12, while checkIndex(13, 13) and checkIndex(-1,
        // 13) throw.
        return value;
    }

    // --------------------------------------------------------------------------
    private int parseNumber(String text) {

        // A numeric field that the user cleared, or left as a lone "-", counts as 0.
        try {
            // A value outside the int range also throws NumberFormatException and becomes 0.
            return Integer.parseInt( text );
        }
        catch ( NumberFormatException e ) {
            return 0;
        }
    }

    // --------------------------------------------------------------------------
    public final String readString() {
        
        // Returns one line of the buffer as the value, so a stored text must not contain a line
        // break. An empty line reads back as an empty string.
        return readToken();
    }

    // --------------------------------------------------------------------------
    public final int readInt() {
        // An empty or non-numeric line throws NumberFormatException, which parseData does not
        // catch.
        return Integer.parseInt( readToken() );
    }

    // --------------------------------------------------------------------------
    public final long readLong() {
        
        return Long.parseLong( readToken() );
    }

    // --------------------------------------------------------------------------
    public final boolean readBoolean() {
        
        // Only 1 reads as true; 0 or any other integer reads as false, matching writeBoolean.
        if ( Integer.parseInt( readToken() ) == 1 )
            return true;
        else
            return false;
    }

    // --------------------------------------------------------------------------
    public final String readToken() {
        
        // Skips the one separator that ends the previous value, then collects characters up to the
        // next separator and leaves parsePos on it. For the text 4, newline, newline, 2, newline:
        // the first call has nothing to skip and reads 4, the second skips one newline and stops
        // at once with an empty string, the third reads 2. The newline that parseData appends is
        // what stops the last value; without it charAt would run past the end.
        skipSeparator();
        String token = "";
        while ( !atSeparator() ) {
            token += parseText.charAt(parsePos);
            parsePos++;
        }
        return token;
    }

    // --------------------------------------------------------------------------
    public final void skipSeparator() {
        
        // Advances past at most one separator, so two line breaks in a row mark an empty value
        // instead of being merged.
        if ( atSeparator() ) parsePos++;
    }

    // --------------------------------------------------------------------------
    public final boolean atSeparator() {
        // Both carriage return and line feed count as separators. Reading past the last character
        // throws StringIndexOutOfBoundsException.
        if ( parseText.charAt(parsePos) == '\r' ||
            parseText.charAt(parsePos) == '\n' )
            return true;
        else
            return false;
    }

    // --------------------------------------------------------------------------
    public final void writeString(String text) {
        
        // Text is written as it is, one line per value; readString gets it back only if it holds
        // no line break.
        appendLine(text);
    }

    // --------------------------------------------------------------------------
    public final void writeInt(int integer) {
        
        // Decimal text, read back by readInt with Integer.parseInt.
        appendLine(integer + "");
    }

    // --------------------------------------------------------------------------
    public final void writeLong(long number) {
        
        // Decimal text for timestamps and lesson times, read back by readLong.
        appendLine(number + "");
    }

    // --------------------------------------------------------------------------
    public final void writeBoolean(boolean flag) {
        
        // 1 or 0, the values that readBoolean tells apart.
        appendLine(flag ? "1" : "0");
    }

    // --------------------------------------------------------------------------
    public final void appendLine(String text) {
        
        // The newline goes before a value, and only once the buffer holds text, so no separator is
        // written at the end. An empty value after the first one leaves an empty line, which
        // readToken reads back as an empty string. This relies on the first value, the version
        // number, not being empty.
        if ( !parseText.equals("") ) parseText += '\n';
        parseText += text;
    }

    // --------------------------------------------------------------------------
    public final void parseData(byte[] bytes) {
        
        try {
            // The appended newline ends the final value for readToken.
            parseText = new String(bytes,"utf-8") + '\n';
        }
        catch ( Exception e ) {
            
        }
        // Rewinds the cursor to the start of the new text.
        parsePos = 0;
        // Only version 4 is recognised; any other number returns with no field changed.
        int number = readInt();
        if ( number == 4 ) {  // latest version
            // Same field order as serializeToText. As in loadFromBytes, errors here are not
            // absorbed: NumberFormatException, IllegalArgumentException and
            // StringIndexOutOfBoundsException reach the caller. Fields assigned before the error
            // keep their new values.
            subjectCount = checkIndex( readInt(), subjects.length + 1 );
            // Same checks and field order as the version 4 branch of loadFromBytes, read through
            // the text helpers instead of DataInputStream.
            for (int i = 0; i < subjectCount; i++) {
                subjects[i] = new Subject(this);
                subjects[i].name = readString();
                subjects[i].code = readString();
                subjects[i].note = readString();
                subjects[i].gradeCount = checkIndex( readInt(), subjects[i].grades.length + 1 );
                for (int j = 0; j < subjects[i].gradeCount; j++) {
                    subjects[i].grades[j] = new Grade();
                    subjects[i].grades[j].value = readInt();
                    subjects[i].grades[j].kind = readInt();
                    subjects[i].grades[j].label = readString();
                    subjects[i].grades[j].timestamp = readLong();
                }
                subjects[i].lessonCount = checkIndex( readInt(), subjects[i].lessons.length + 1 );
                for (int j = 0; j < subjects[i].lessonCount; j++) {
                    subjects[i].lessons[j] = new ScheduleEntry(
                        this,
                        checkIndex( readInt(), visibleDays.length ), // index of day
                        checkIndex( readInt(), lessonStarts.length ), // index of lesson
                        readString(), // description
                        new int[]{0,0,0} 
                    );
                }
                subjects[i].noteCount = checkIndex( readInt(), subjects[i].notes.length + 1 );
                for (int j = 0; j < subjects[i].noteCount; j++) {
                    subjects[i].notes[j] = new TextPreview(readString());
                    subjects[i].notes[j].timestamp = readLong();
                }
            }
            // All 13 lesson time pairs, with no count in front.
            for (int i = 0; i < lessonStarts.length; i++) {
                lessonStarts[i] = readLong();
                lessonEnds[i] = readLong();
            }
            holidayCount = checkIndex( readInt(), holidays.length + 1 );
            for (int i = 0; i < holidayCount; i++) {
                holidays[i] = new Holiday( readString(), readLong(), readLong() );
            }
            columnWidth = readInt();
            rowHeight = readInt();
            refreshSeconds = readInt();
            firstLesson = checkIndex( readInt(), lessonStarts.length );
            lastLesson = checkIndex( readInt(), lessonStarts.length );
            // 14 day flags, each written as 1 or 0.
            for (int i = 0; i < 14; i++) visibleDays[i] = readBoolean();
            rotateTimetable = readBoolean();
            timeAberrance = readInt();
            // Reserved value written as 0; read only to keep the order aligned.
            readInt();
            bigLetters = readBoolean();
            swapRowsColumns = readBoolean();
            languageIndex = checkIndex( readInt(), strings.length );
            // Colour block: three ints per entry in subject and entry order, each read into a
            // fresh array.
            for (int i = 0; i < subjectCount; i++) {
                for (int j = 0; j < subjects[i].lessonCount; j++) {
                    subjects[i].lessons[j].color = new int[3];
                    for (int k = 0; k < 3; k++) {
                        subjects[i].lessons[j].color[k] = readInt();
                    }
                }
            }
        }
    }

    // --------------------------------------------------------------------------
    public final byte[] serializeToBytes() {
        
        // Writes the version 4 layout that loadFromBytes reads, field by field in the same order.
        // Any change here needs the matching change in loadFromBytes, serializeToText and
        // parseData.
        byteOutput = new ByteArrayOutputStream();
        dataOutput = new DataOutputStream(byteOutput);
        // A ByteArrayOutputStream does not fail, but writeUTF throws UTFDataFormatException for a
        // text whose encoding is longer than 65535 bytes; the catch then returns the bytes written
        // up to that point.
        try {
            // Version tag that makes loadFromBytes take its first branch.
            dataOutput.writeInt(4); // latest version
            dataOutput.writeInt(subjectCount);
            for (int i = 0; i < subjectCount; i++) {
                dataOutput.writeUTF(subjects[i].name);
                dataOutput.writeUTF(subjects[i].code);
                dataOutput.writeUTF(subjects[i].note);
                dataOutput.writeInt(subjects[i].gradeCount);
                for (int j = 0; j < subjects[i].gradeCount; j++) {
                    dataOutput.writeInt(subjects[i].grades[j].value);
                    dataOutput.writeInt(subjects[i].grades[j].kind);
                    dataOutput.writeUTF(subjects[i].grades[j].label);
                    dataOutput.writeLong(subjects[i].grades[j].timestamp);
                }
                dataOutput.writeInt(subjects[i].lessonCount);
                for (int j = 0; j < subjects[i].lessonCount; j++) {
                    dataOutput.writeInt(subjects[i].lessons[j].dayIndex);
                    dataOutput.writeInt(subjects[i].lessons[j].period);
                    dataOutput.writeUTF(subjects[i].lessons[j].description);
                }
                dataOutput.writeInt(subjects[i].noteCount);
                for (int j = 0; j < subjects[i].noteCount; j++) {
                    dataOutput.writeUTF(subjects[i].notes[j].text);
                    dataOutput.writeLong(subjects[i].notes[j].timestamp);
                }
            }
            // All 13 pairs, so the reader can read a fixed number of them without a count.
            for (int i = 0; i < lessonStarts.length; i++) {
                dataOutput.writeLong(lessonStarts[i]);
                dataOutput.writeLong(lessonEnds[i]);
            }
            dataOutput.writeInt(holidayCount);
            for (int i = 0; i < holidayCount; i++) {
                dataOutput.writeUTF(holidays[i].name);
                dataOutput.writeLong(holidays[i].start);
                dataOutput.writeLong(holidays[i].end);
            }
            dataOutput.writeInt(columnWidth);
            dataOutput.writeInt(rowHeight);
            dataOutput.writeInt(refreshSeconds);
            dataOutput.writeInt(firstLesson);
            dataOutput.writeInt(lastLesson);
            for (int i = 0; i < 14; i++) dataOutput.writeBoolean(visibleDays[i]);
            dataOutput.writeBoolean(rotateTimetable);
            dataOutput.writeInt(timeAberrance);
            // Reserved int kept for the layout; the loaders read it and drop it.
            dataOutput.writeInt( 0 );
            dataOutput.writeBoolean(bigLetters);
            dataOutput.writeBoolean(swapRowsColumns);
            dataOutput.writeInt(languageIndex);
            // Needs every entry's color array to have at least three elements.
            for (int i = 0; i < subjectCount; i++) {
                for (int j = 0; j < subjects[i].lessonCount; j++) {
                    for (int k = 0; k < 3; k++) {
                        dataOutput.writeInt(subjects[i].lessons[j].color[k]);
                    }
                }
            }
        }
        catch ( IOException e ) {
        }
        // Returns a new array on each call.
        return byteOutput.toByteArray();
    }

    // --------------------------------------------------------------------------
    public final byte[] serializeToText() throws IOException {
        
        // Clears the shared buffer, then writes one value per line in the order parseData reads
        // them. A name, description, label or note that holds a line break would be split into two
        // values on reading and shift everything after it.
        parseText = "";
        // Version tag checked by parseData.
        writeInt(4); // latest version
        writeInt(subjectCount);
        for (int i = 0; i < subjectCount; i++) {
            writeString(subjects[i].name);
            writeString(subjects[i].code);
            writeString(subjects[i].note);
            writeInt(subjects[i].gradeCount);
            for (int j = 0; j < subjects[i].gradeCount; j++) {
                writeInt(subjects[i].grades[j].value);
                writeInt(subjects[i].grades[j].kind);
                writeString(subjects[i].grades[j].label);
                writeLong(subjects[i].grades[j].timestamp);
            }
            writeInt(subjects[i].lessonCount);
            for (int j = 0; j < subjects[i].lessonCount; j++) {
                writeInt(subjects[i].lessons[j].dayIndex);
                writeInt(subjects[i].lessons[j].period);
                writeString(subjects[i].lessons[j].description);
            }
            writeInt(subjects[i].noteCount);
            for (int j = 0; j < subjects[i].noteCount; j++) {
                writeString(subjects[i].notes[j].text);
                writeLong(subjects[i].notes[j].timestamp);
            }
        }
        // All 13 lesson time pairs.
        for (int i = 0; i < lessonStarts.length; i++) {
            writeLong(lessonStarts[i]);
            writeLong(lessonEnds[i]);
        }
        writeInt(holidayCount);
        for (int i = 0; i < holidayCount; i++) {
            writeString(holidays[i].name);
            writeLong(holidays[i].start);
            writeLong(holidays[i].end);
        }
        writeInt(columnWidth);
        writeInt(rowHeight);
        writeInt(refreshSeconds);
        writeInt(firstLesson);
        writeInt(lastLesson);
        for (int i = 0; i < 14; i++) writeBoolean(visibleDays[i]);
        writeBoolean(rotateTimetable);
        writeInt(timeAberrance);
        // Reserved value that parseData reads and drops.
        writeInt( 0 );
        writeBoolean(bigLetters);
        writeBoolean(swapRowsColumns);
        writeInt(languageIndex);
        // The colour block comes last, three values per entry.
        for (int i = 0; i < subjectCount; i++) {
            for (int j = 0; j < subjects[i].lessonCount; j++) {
                for (int k = 0; k < 3; k++) {
                    writeInt(subjects[i].lessons[j].color[k]);
                }
            }
        }
        // One value per line with no trailing newline, in UTF-8; parseData reads it so and adds
        // the newline.
        return parseText.getBytes("utf-8");
    }
    
    // --------------------------------------------------------------------------
    public final void loadFromStore() {

        try {
            // Opens the store, creating it if it is missing, and reads record 1. A freshly created
            // store has no record 1, so getRecord throws a RecordStoreException and the defaults
            // set before this call stay.
            recordStore = RecordStore.openRecordStore("mlrozvrh", true);
            loadFromBytes(recordStore.getRecord(1));
        }
        catch ( RecordStoreException e ) {
        }
        // A damaged record keeps what was read before the damage.
        catch ( IOException e ) {
        }
        // Closed in its own try, so the close is attempted whether or not the read worked.
        try {
            recordStore.closeRecordStore();
        }
        catch ( RecordStoreException e ) {
        }
    }

    // --------------------------------------------------------------------------
    public final void saveToStore() {
        
        try {
            // Deleting the whole store first lets the new record get id 1 in the recreated store,
            // the id loadFromStore reads. A missing store throws, which is ignored.
            RecordStore.deleteRecordStore("mlrozvrh");
        }
        catch ( RecordStoreException e ) {
        }
        try {
            // Recreated empty, so when the deletion above succeeded the loop below finds no
            // records.
            recordStore = RecordStore.openRecordStore("mlrozvrh", true);
            while ( recordStore.getNumRecords() > 0 )
                recordStore.deleteRecord(1);
            // Serializes the data and adds it as the store's only record.
            recordStore.addRecord( serializeToBytes(), 0, serializeToBytes().length );
        }
        catch ( RecordStoreException e ) {
        }
        // Closed in its own try, so the close is attempted after a failed write too.
        try {
            recordStore.closeRecordStore();
        }
        catch ( RecordStoreException e ) {
        }
    }

    // --------------------------------------------------------------------------
    public final void showSubjectSelectForm() {
        
        // Item 0 is the no-subject entry, so list index i shows subject i-1. The handler subtracts
        // 1 again, which turns item 0 into -1, the empty-cell value of cellSubjectIndex.
        subjectList = new List( localize(127), javax.microedition.lcdui.List.IMPLICIT );
        subjectList.append( localize(128), null );
        for (int i = 0; i < subjectCount; i++ ) {
            // Each subject appears as its name followed by its symbol in parentheses.
            subjectList.append( subjects[i].name + " (" + subjects[i].code + ")", null );
        }
        // Highlights the subject already in the cell, shifted by one for the leading item; for an
        // empty cell the list's default highlight stays.
        if ( cellSubjectIndex[canvas.dayIdx][canvas.slotIdx] > -1 ) subjectList.setSelectedIndex(cellSubjectIndex[canvas.dayIdx][canvas.slotIdx]+1, true);
        subjectListBackCommand = new Command( localize(129), Command.BACK, 1 );
        subjectList.addCommand( subjectListBackCommand );
        // Builds the list without showing it; the caller switches to it.
        subjectList.setCommandListener( this );
    }

    // --------------------------------------------------------------------------
    public final void initLessonTimes() {
        
        // Thirteen default lessons, indexes 0 to 12, in milliseconds from midnight. The long
        // literal in each term makes the whole sum long; for index 1, 7 hours and 55 minutes are
        // 25200000 plus 3300000, or 28500000.
        lessonStarts = new long[]{
            7L *60*60*1000,
            7L *60*60*1000+55*60*1000,
            8L *60*60*1000+50*60*1000,
            9L *60*60*1000+45*60*1000,
            10L*60*60*1000+40*60*1000,
            11L*60*60*1000+50*60*1000,
            12L*60*60*1000+55*60*1000,
            13L*60*60*1000+45*60*1000,
            14L*60*60*1000+40*60*1000,
            15L*60*60*1000+35*60*1000,
            16L*60*60*1000+30*60*1000,
            17L*60*60*1000+25*60*1000,
            18L*60*60*1000+20*60*1000,
        };
        // End times paired by index with the starts, so lesson 0 runs from 7:00 to 7:45.
        lessonEnds = new long[]{
            7L *60*60*1000+45*60*1000,
            8L *60*60*1000+40*60*1000,
            9L *60*60*1000+35*60*1000,
            10L*60*60*1000+30*60*1000,
            11L*60*60*1000+25*60*1000,
            12L*60*60*1000+35*60*1000,
            13L*60*60*1000+40*60*1000,
            14L*60*60*1000+30*60*1000,
            15L*60*60*1000+25*60*1000,
            16L*60*60*1000+20*60*1000,
            17L*60*60*1000+15*60*1000,
            18L*60*60*1000+10*60*1000,
            19L*60*60*1000+5 *60*1000,
        };
    }

    // --------------------------------------------------------------------------
    public final void rebuildCellTables() {
        
        // Rebuilt from scratch on each call: 14 days by 13 lessons, the same sizes as visibleDays
        // and lessonStarts. Each cell starts empty with index -1, an empty description and black.
        cellSubjectIndex = new int[14][13];
        cellText = new String[14][13];
        cellColor = new int[14][13][3];
        for (int i = 0; i < cellSubjectIndex.length; i++) {
            for (int j = 0; j < cellSubjectIndex[i].length; j++) {
                cellSubjectIndex[i][j] = -1;
                cellText[i][j] = "";
                cellColor[i][j] = new int[3];
            }
        }
        // Fills the grid from each subject's timetable entries. If two entries name the same cell,
        // the later subject wins. Each cell's colour is the entry's own color array, not a copy,
        // since Java assigns array references.
        for (int i = 0; i < subjectCount; i++) {
            for (int j = 0; j < subjects[i].lessonCount; j++) {
                cellSubjectIndex[ subjects[i].lessons[j].dayIndex ][subjects[i].lessons[j].period] = i;
                cellText[ subjects[i].lessons[j].dayIndex ][subjects[i].lessons[j].period] = subjects[i].lessons[j].description;
                cellColor[ subjects[i].lessons[j].dayIndex ][subjects[i].lessons[j].period] = subjects[i].lessons[j].color;
            }
        }
        // Asks the canvas to redraw its timetable picture from the new tables, so the canvas must
        // exist before this is called.
        canvas.buildTimetableImage();
    }

    // --------------------------------------------------------------------------
    public final void rebuildPositions() {
        
        // Inverse of rebuildCellTables: every subject's entry list is emptied and refilled from
        // the grid, walking days and then lessons, so the entries end up sorted by day and then by
        // lesson. Each new entry takes the cell's description and its colour array by reference.
        // Every index in cellSubjectIndex must be below subjectCount.
        for (int i = 0; i < subjectCount; i++) subjects[i].lessonCount = 0;
        for (int i = 0; i < cellSubjectIndex.length; i++) {
            for (int j = 0; j < cellSubjectIndex[i].length; j++) {
                if ( cellSubjectIndex[i][j] > -1 ) {
                    subjects[cellSubjectIndex[i][j]].lessons[subjects[cellSubjectIndex[i][j]].lessonCount] = new ScheduleEntry(this, i, j, cellText[i][j], cellColor[i][j]);
                    // The count is the next free slot of that subject's lessons array and must
                    // stay below its length.
                    subjects[cellSubjectIndex[i][j]].lessonCount++;
                }
            }
        }
    }

    // --------------------------------------------------------------------------
    public final void clearSubjects() {
        
        // 999 empty slots; the loaders accept up to 999 subjects because checkIndex is given the
        // length plus one.
        subjects = new Subject[999];
        subjectCount = 0;
    }

    // --------------------------------------------------------------------------
    public final void showSubjectForm() {

        // Add mode builds an empty form titled with the new-subject message; edit mode fills it
        // from the subject at canvas.classIdx and uses its name and symbol as the title.
        String title = null;
        if ( subjectAddMode ) title = localize(130); else title = subjects[canvas.classIdx].name + " (" + subjects[canvas.classIdx].code + ")";
        subjectForm = new Form( title );
        String name = null;
        if ( subjectAddMode ) name = ""; else name = subjects[canvas.classIdx].name;
        subjectNameField = new TextField ( localize(131), name, 64, TextField.ANY );
        String code = null;
        if ( subjectAddMode ) code = ""; else code = subjects[canvas.classIdx].code;
        subjectSymbolField = new TextField ( localize(132), code, 32, TextField.ANY );
        String note = null;
        if ( subjectAddMode ) note = ""; else note = subjects[canvas.classIdx].note;
        // Limits are 64 characters for the name, 32 for the symbol and 128 for the description.
        subjectDescField = new TextField ( localize(133), note, 128, TextField.ANY );
        subjectForm.append ( subjectNameField );
        subjectForm.append ( subjectSymbolField );
        subjectForm.append ( subjectDescField );
        subjectOkCommand = new Command( localize(134), Command.OK, 1 );
        subjectBackCommand = new Command( localize(135), Command.BACK, 2 );
        subjectForm.addCommand( subjectOkCommand );
        subjectForm.addCommand( subjectBackCommand );
        // Builds the form without showing it; the caller switches to it.
        subjectForm.setCommandListener( this );
    }

    // --------------------------------------------------------------------------
    public final void showHolidayForm() {
        
        String title = null;
        // Edit mode titles the form with the holiday's own name.
        if ( holidayAddMode ) title = localize(136); else title = holidays[canvas.entryIdx].name;
        holidayForm = new Form( title );
        String name = null;
        if ( holidayAddMode ) name = ""; else name = holidays[canvas.entryIdx].name;
        holidayNameField = new TextField ( localize(137), name, 64, TextField.ANY );
        holidayBeginField = new DateField ( localize(138), DateField.DATE, TimeZone.getDefault() );
        holidayEndField = new DateField ( localize(139), DateField.DATE, TimeZone.getDefault() );
        // In add mode both dates start at the current date and time; the handler accepts an end
        // equal to the start.
        if ( holidayAddMode ) holidayBeginField.setDate( new Date() ); else holidayBeginField.setDate( new Date(holidays[canvas.entryIdx].start) );
        if ( holidayAddMode ) holidayEndField.setDate( new Date() ); else holidayEndField.setDate( new Date(holidays[canvas.entryIdx].end) );
        holidayForm.append ( holidayNameField );
        holidayForm.append ( holidayBeginField );
        holidayForm.append ( holidayEndField );
        holidayOkCommand = new Command( localize(140), Command.OK, 1 );
        holidayBackCommand = new Command( localize(141), Command.BACK, 2 );
        holidayForm.addCommand( holidayOkCommand );
        holidayForm.addCommand( holidayBackCommand );
        // Builds the form without showing it; the caller switches to it.
        holidayForm.setCommandListener( this );
    }

    // --------------------------------------------------------------------------
    public final void showGradeForm() {
        
        String title = null;
        // Edits the Grade at canvas.gradeIdx of subject canvas.classIdx. In add mode the date
        // defaults to today.
        if ( gradeAddMode ) title = localize(142); else title = subjects[canvas.classIdx].grades[canvas.gradeIdx].describe();
        gradeForm = new Form( title );
        String value = null;
        if ( gradeAddMode ) value = ""; else value = subjects[canvas.classIdx].grades[canvas.gradeIdx].value + "";
        // One numeric character. The handler rejects an empty value and 0, which leaves the digits
        // 1 to 9.
        gradeValueField = new TextField ( "", value, 1, TextField.NUMERIC );
        // The index of the selected item is stored as the mark's kind: 0 blank, 1 plus, 2 minus, 3
        // slash.
        gradeKindChoice = new ChoiceGroup ( "", ChoiceGroup.EXCLUSIVE );
        gradeKindChoice.append ( " ", null );
        gradeKindChoice.append ( "+", null );
        gradeKindChoice.append ( "-", null );
        gradeKindChoice.append ( "/", null );
        if ( !gradeAddMode ) {
            // Only edit mode restores the kind; in add mode the group's default selection stands.
            gradeKindChoice.setSelectedIndex( subjects[canvas.classIdx].grades[canvas.gradeIdx].kind, true );
        }
        String label = null;
        if ( gradeAddMode ) label = ""; else label = subjects[canvas.classIdx].grades[canvas.gradeIdx].label + "";
        gradeLabelField = new TextField ( localize(143), label, 128, TextField.ANY );
        gradeDateField = new DateField ( localize(144), DateField.DATE, TimeZone.getDefault() );
        if ( !gradeAddMode )
            gradeDateField.setDate( new Date(subjects[canvas.classIdx].grades[canvas.gradeIdx].timestamp) );
        else
            gradeDateField.setDate( new Date() );
        gradeForm.append ( gradeValueField );
        gradeForm.append ( gradeKindChoice );
        gradeForm.append ( gradeLabelField );
        gradeForm.append ( gradeDateField );
        gradeOkCommand = new Command( localize(145), Command.OK, 1 );
        gradeBackCommand = new Command( localize(146), Command.BACK, 2 );
        gradeForm.addCommand( gradeOkCommand );
        gradeForm.addCommand( gradeBackCommand );
        // Builds the form without showing it; the caller switches to it.
        gradeForm.setCommandListener( this );
    }

    // --------------------------------------------------------------------------
    public final void showNoteForm() {
    
        String title = null;
        // In edit mode the note is the one at canvas.noteIdx.
        if ( noteAddMode ) title = subjects[canvas.classIdx].name + localize(147); else title = subjects[canvas.classIdx].name + localize(148);
        noteForm = new Form( title );
        String note = null;
        if ( noteAddMode ) note = ""; else note = subjects[canvas.classIdx].notes[canvas.noteIdx].text + "";
        // Up to 256 characters. The field has no label, since the title already carries the
        // subject name.
        noteField = new TextField ( "", note, 256, TextField.ANY );
        noteDateField = new DateField ( localize(149), DateField.DATE, TimeZone.getDefault() );
        // Edit mode keeps the note's date; add mode starts at the current time.
        if ( !noteAddMode )
            noteDateField.setDate( new Date(subjects[canvas.classIdx].notes[canvas.noteIdx].timestamp) );
        else
            noteDateField.setDate( new Date() );
        noteForm.append ( noteField );
        noteForm.append ( noteDateField );
        noteOkCommand = new Command( localize(150), Command.OK, 1 );
        noteBackCommand = new Command( localize(151), Command.BACK, 2 );
        noteForm.addCommand( noteOkCommand );
        noteForm.addCommand( noteBackCommand );
        // Builds the form without showing it; the caller switches to it.
        noteForm.setCommandListener( this );
    }

    // --------------------------------------------------------------------------
    public Gardalix_2()  {

    }

    // --------------------------------------------------------------------------
    public final void startApp() {

        // Shows the canvas at once, then runs the loading on another thread through DelayedLoad,
        // so startApp returns while the data are still being read.
        display = Display.getDisplay(this);
        canvas = new TimetableCanvas(this, display);
        display.setCurrent ( canvas );
        splashTask = new DelayedLoad( this );
        splashThread = new Thread ( splashTask );
        splashThread.start();
    }
    
    // --------------------------------------------------------------------------
    public final void loadAll() {

        // Drives a nine-step progress count on the canvas, one tickProgress per step. The order
        // matters: strings come first because later steps and the canvas labels use localize;
        // empty arrays and defaults come before loadFromStore, so fields missing from the stored
        // record keep their defaults; and rebuildCellTables comes last, once the data and the
        // canvas images exist. commandAction also calls this to reload the stored state after a
        // failed import.
        canvas.progress = 0;
        canvas.progressMax = 9;

        initStrings(); // 1
        tickProgress();
        
        clearSubjects(); // 2
        tickProgress();
        
        initLessonTimes(); // 3
        tickProgress();
        
        clearHolidays(); // 4
        tickProgress();
        
        resetSettings(); // 5
        tickProgress();
        
        loadFromStore(); // 6
        tickProgress();
        
        canvas.initLabels(); // 7
        tickProgress();

        // No day is selected, and the lesson cursor starts at the first shown lesson.
        canvas.dayIdx = -1;
        canvas.slotIdx = firstLesson;
        canvas.loadImages();
        tickProgress(); // 8
        
        rebuildCellTables();
        tickProgress(); // 9
        
        canvas.updateMenu( 1 );
        // Drops the references to the loader now that loading is finished.
        splashTask = null;
        splashThread = null;
    }

    // --------------------------------------------------------------------------
    public final void tickProgress() {

        // serviceRepaints waits until the paint is done, so each step is drawn before the next one
        // starts.
        canvas.progress++;
        canvas.repaint();
        canvas.serviceRepaints();
    }

    // --------------------------------------------------------------------------
    public final void pauseApp() {

    }

    // --------------------------------------------------------------------------
    public final void destroyApp(boolean unconditional) {

        // Saves before ending, whatever the unconditional flag says.
        exitApp();
    }

    // --------------------------------------------------------------------------
    public final void clearHolidays() {

        // 999 empty slots, like clearSubjects.
        holidays = new Holiday[999];
        holidayCount = 0;
    }

    // --------------------------------------------------------------------------
    public final void commandAction(Command command, Displayable displayable) {
        
        // Each branch below first tests the screen that issued the command and then the command;
        // every screen is its own object, so at most one screen branch acts. Notices appended to
        // message are shown later by showAnnouncement.
        message = "";

        if (displayable == subjectForm) {
            if (command == subjectOkCommand) {
                // Both name and symbol are required; otherwise OK leaves the form open and nothing
                // changes.
                if ( !subjectNameField.getString().equals("") && !subjectSymbolField.getString().equals("") ) {
                    if ( subjectAddMode ) {
                        // A new subject goes into the next free slot of the 999 and becomes the
                        // selected subject.
                        subjects[subjectCount] = new Subject(this);
                        subjects[subjectCount].name = subjectNameField.getString();
                        subjects[subjectCount].code = subjectSymbolField.getString();
                        subjects[subjectCount].note = subjectDescField.getString();
                        subjectCount++;
                        canvas.classIdx = subjectCount-1;
                    }
                    else {
                        subjects[canvas.classIdx].name = subjectNameField.getString();
                        subjects[canvas.classIdx].code = subjectSymbolField.getString();
                        subjects[canvas.classIdx].note = subjectDescField.getString();
                    }
                    // Saved before returning to the canvas, so the change survives if the
                    // application is closed from there.
                    saveToStore();
                    canvas.updateMenu( canvas.mode );
                    display.setCurrent ( canvas );
                }
            }
            if (command == subjectBackCommand) {
                canvas.updateMenu( canvas.mode );
                display.setCurrent ( canvas );
            }
        }
        if (displayable == gradeForm) {
            if (command == gradeOkCommand) {
                // An empty field or 0 is ignored; a digit such as 3 becomes the value 3.
                if ( !gradeValueField.getString().equals("") && !gradeValueField.getString().equals("0") ) {
                    if ( gradeAddMode ) {
                        // Appended at the next free mark slot of the selected subject and then
                        // selected on the canvas.
                        subjects[canvas.classIdx].grades[subjects[canvas.classIdx].gradeCount] = new Grade();
                        subjects[canvas.classIdx].grades[subjects[canvas.classIdx].gradeCount].value = Integer.parseInt(gradeValueField.getString());
                        subjects[canvas.classIdx].grades[subjects[canvas.classIdx].gradeCount].kind = gradeKindChoice.getSelectedIndex();
                        subjects[canvas.classIdx].grades[subjects[canvas.classIdx].gradeCount].label = gradeLabelField.getString();
                        subjects[canvas.classIdx].grades[subjects[canvas.classIdx].gradeCount].timestamp = gradeDateField.getDate().getTime();
                        subjects[canvas.classIdx].gradeCount++;
                        canvas.gradeIdx = subjects[canvas.classIdx].gradeCount - 1;
                        canvas.repaint();
                        canvas.updateMenu( canvas.mode );
                        display.setCurrent ( canvas );
                    }
                    else {
                        subjects[canvas.classIdx].grades[canvas.gradeIdx].value = Integer.parseInt(gradeValueField.getString());
                        subjects[canvas.classIdx].grades[canvas.gradeIdx].kind = gradeKindChoice.getSelectedIndex();
                        subjects[canvas.classIdx].grades[canvas.gradeIdx].label = gradeLabelField.getString();
                        subjects[canvas.classIdx].grades[canvas.gradeIdx].timestamp = gradeDateField.getDate().getTime();
                        canvas.repaint();
                        canvas.updateMenu( canvas.mode );
                        display.setCurrent ( canvas );
                    }
                    // One save after either the add or the edit path.
                    saveToStore();
                }
            }
            if (command == gradeBackCommand) {
                canvas.updateMenu( canvas.mode );
                display.setCurrent ( canvas );
            }
        }
        if (displayable == noteForm) {
            if (command == noteOkCommand) {
                // An empty note is ignored and the form stays open.
                if ( !noteField.getString().equals("") ) {
                    if ( noteAddMode ) {
                        subjects[canvas.classIdx].notes[subjects[canvas.classIdx].noteCount] = new TextPreview(noteField.getString());
                        subjects[canvas.classIdx].notes[subjects[canvas.classIdx].noteCount].timestamp = noteDateField.getDate().getTime();
                        subjects[canvas.classIdx].noteCount++;
                        canvas.noteIdx = subjects[canvas.classIdx].noteCount - 1;
                        canvas.repaint();
                        canvas.updateMenu( canvas.mode );
                        display.setCurrent ( canvas );
                    }
                    else {
                        subjects[canvas.classIdx].notes[canvas.noteIdx].text = noteField.getString();
                        subjects[canvas.classIdx].notes[canvas.noteIdx].timestamp = noteDateField.getDate().getTime();
                        subjects[canvas.classIdx].notes[canvas.noteIdx].shortenText();
                        canvas.repaint();
                        canvas.updateMenu( canvas.mode );
                        display.setCurrent ( canvas );
                    }
                    saveToStore();
                }
            }
            if (command == noteBackCommand) {
                canvas.updateMenu( canvas.mode );
                display.setCurrent ( canvas );
            }
        }
        // The list is IMPLICIT, so choosing an item arrives here as a command other than back.
        if (displayable == subjectList) {
            if (command == subjectListBackCommand) {
                canvas.updateMenu( canvas.mode );
                display.setCurrent ( canvas );
            }
            else {
                // Writes the choice into the grid, then copies the grid into the subjects before
                // rebuilding the grid from them. In the other order rebuildCellTables would bring
                // back the old subject from the unchanged entries. Choosing item 0 stores -1 and
                // empties the cell.
                cellSubjectIndex[canvas.dayIdx][canvas.slotIdx] = subjectList.getSelectedIndex() - 1;
                rebuildPositions();
                rebuildCellTables();
                saveToStore();
                canvas.updateMenu( canvas.mode );
                display.setCurrent ( canvas );
            }
        }
        if (displayable == cellTextForm) {
            if (command == cellOkCommand) {
                // The grid changes, rebuildPositions carries the text into the cell's entry, and
                // the store is updated; if the cell holds no subject the text has no entry to go
                // into.
                cellText[canvas.dayIdx][canvas.slotIdx] = cellTextField.getString();
                rebuildPositions();
                saveToStore();
                canvas.updateMenu( canvas.mode );
                display.setCurrent ( canvas );
            }
            if (command == cellBackCommand) {
                canvas.updateMenu( canvas.mode );
                display.setCurrent ( canvas );
            }
        }
        if (displayable == colorForm) {
            if (command == colorOkCommand) {
                // Writes into the cell's colour array, which for an occupied cell is the entry's
                // own array.
                cellColor[canvas.dayIdx][canvas.slotIdx][0] = parseNumber( redField.getString() );
                cellColor[canvas.dayIdx][canvas.slotIdx][1] = parseNumber( greenField.getString() );
                cellColor[canvas.dayIdx][canvas.slotIdx][2] = parseNumber( blueField.getString() );
                // Entries are rebuilt from the grid and the grid from the entries, which also
                // redraws the timetable picture.
                rebuildPositions();
                rebuildCellTables();
                saveToStore();
                canvas.updateMenu( canvas.mode );
                display.setCurrent ( canvas );
            }
            if (command == colorBackCommand) {
                canvas.updateMenu( canvas.mode );
                display.setCurrent ( canvas );
            }
        }
        if (displayable == aboutForm) {
            if (command == aboutCommand) {
                canvas.updateMenu( canvas.mode );
                display.setCurrent ( canvas );
            }
        }
        if (displayable == lessonTimeForm) {
            if (command == lessonOkCommand) {
                // Start and end of the lesson at canvas.slotIdx are stored as the fields'
                // millisecond values and saved at once.
                lessonStarts[canvas.slotIdx] = lessonStartField.getDate().getTime();
                lessonEnds[canvas.slotIdx] = lessonEndField.getDate().getTime();
                saveToStore();
                canvas.updateMenu( canvas.mode );
                display.setCurrent ( canvas );
            }
            if (command == lessonBackCommand) {
                canvas.updateMenu( canvas.mode );
                display.setCurrent ( canvas );
            }
        }
        if (displayable == holidayForm) {
            if (command == holidayOkCommand) {
                if ( !holidayNameField.getString().equals("") ) {
                    // The end must not be before the start, though an equal end is allowed;
                    // otherwise OK does nothing.
                    if ( holidayEndField.getDate().getTime() >= holidayBeginField.getDate().getTime() ) {
                        if ( holidayAddMode ) {
                            holidays[holidayCount] = new Holiday ( holidayNameField.getString(), holidayBeginField.getDate().getTime(), holidayEndField.getDate().getTime() );
                            holidayCount++;
                            canvas.entryIdx = holidayCount-1;
                        }
                        else {
                            holidays[canvas.entryIdx].name = holidayNameField.getString();
                            holidays[canvas.entryIdx].start = holidayBeginField.getDate().getTime();
                            holidays[canvas.entryIdx].end = holidayEndField.getDate().getTime();
                        }
                        // The canvas reorders the holidays after each change, then the result is
                        // saved.
                        canvas.sortEntries();
                        saveToStore();
                        canvas.updateMenu( canvas.mode );
                        display.setCurrent ( canvas );
                    }
                }
            }
            if (command == holidayBackCommand) {
                canvas.updateMenu( canvas.mode );
                display.setCurrent ( canvas );
            }
        }
        if (displayable == settingsForm) {
            if (command == settingsOkCommand) {
                // Every value is read, clamped and reported in turn. Each clamp appends its own
                // notice to message, so several problems show together in one announcement.
                columnWidth = parseNumber( columnWidthField.getString() );
                if ( columnWidth < 5 ) {
                    columnWidth = 5;
                    message += localize(152);
                }
                rowHeight = parseNumber( rowHeightField.getString() );
                if ( rowHeight < 5 ) {
                    rowHeight = 5;
                    message += localize(153);

                }
                refreshSeconds = parseNumber( refreshField.getString() );
                if ( refreshSeconds < 1 ) {
                    refreshSeconds = 1;
                    message += localize(154);
                }
                
                // The aberrance has no limits.
                timeAberrance = parseNumber( aberranceField.getString() );
                
                // Lesson numbers are first clamped to 0 to 12, then the last one is raised to the
                // first if needed: first 10 and last 3 give last 10 with notice 159.
                firstLesson = parseNumber( firstLessonField.getString() );
                if ( firstLesson < 0 ) {
                    firstLesson = 0;
                    message += localize(155);
                }
                if ( firstLesson > 12 ) {
                    firstLesson = 12;
                    message += localize(156);
                }
                lastLesson = parseNumber( lastLessonField.getString() );
                if ( lastLesson < 0 ) {
                    lastLesson = 0;
                    message += localize(157);
                }
                if ( lastLesson > 12 ) {
                    lastLesson = 12;
                    message += localize(158);
                }
                if ( firstLesson > lastLesson ) {
                    lastLesson = firstLesson;
                    message += localize(159);
                }
                boolean atLeastOne = false;
                // If no day is ticked, Monday of the first week is switched on so that at least
                // one day is shown.
                for (int i = 0; i < 14; i++) {
                    visibleDays[i] = dayChoice.isSelected(i);
                    if ( visibleDays[i] ) atLeastOne = true;
                }
                if ( !atLeastOne ) {
                    visibleDays[0] = true;
                    message += localize(160);
                }
                rotateTimetable = settingsOptionsChoice.isSelected(0);
                bigLetters = settingsOptionsChoice.isSelected(1);
                swapRowsColumns = settingsOptionsChoice.isSelected(2);
                // The choice order equals that of languageNames, so its index is the row of
                // strings.
                languageIndex = languageChoice.getSelectedIndex();
                // applySettings may still adjust width, height and rotation on MIDP-1.0; it
                // rebuilds the canvas state and the grid, and saves.
                applySettings();
                canvas.updateMenu( canvas.mode );
                display.setCurrent ( canvas );
                // Repaints after the switch so that the new settings are drawn.
                canvas.repaint();
            }
            if (command == settingsBackCommand) {
                canvas.updateMenu( canvas.mode );
                display.setCurrent ( canvas );
                canvas.repaint();
            }
        }
        if (displayable == deleteList) {
            if (command == deleteBackCommand) {
                // Rebuilding the main list resets its highlight, so the old index is read first
                // and restored afterwards.
                int idx = mainList.getSelectedIndex();
                showMainMenu();
                mainList.setSelectedIndex(idx,true);
                display.setCurrent ( mainList );
            }
            else {
                // Any item other than back asks for confirmation first; the deletion itself runs
                // only on the warning form's OK.
                warningForm = new Form( localize(161) );
                warningOkCommand = new Command( localize(162), Command.SCREEN, 1 );
                warningBackCommand = new Command( localize(163), Command.BACK, 2 );
                warningForm.addCommand( warningOkCommand );
                warningForm.addCommand( warningBackCommand );
                warningForm.setCommandListener( this );
                String text = "";
                // Follows the item order of showDeleteMenu: 0 subjects, 1 marks, 2 timetable
                // entries, 3 notes, 4 lesson times, 5 holidays, 6 settings. The action under
                // warningOkCommand uses the same indexes.
                switch ( deleteList.getSelectedIndex() ) {
                    case 0: text = localize(164); break;
                    case 1: text = localize(165); break;
                    case 2: text = localize(166); break;
                    case 3: text = localize(167); break;
                    case 4: text = localize(168); break;
                    case 5: text = localize(169); break;
                    case 6: text = localize(170); break;
                }
                warningForm.append( text );
                
                display.setCurrent ( warningForm );
            }
        }
        if (displayable == fileForm) {
            if (command == fileBackCommand) {
                // Export came from the export form; every other mode started from the main list.
                if ( fileMode == 3 )
                    display.setCurrent ( exportForm );
                else
                    display.setCurrent ( mainList );
            }
            if (command == fileOkCommand) {
                // Binary open: the file must exist and be readable. The stored record is not
                // touched until applySettings saves after a complete load, so on any failure
                // loadAll can reload the state from before the import.
                if ( fileMode == 0 ) {
                    try {
                        if ( FileStorage.exists(fileNameField.getString()) ) {
                            byte[] data;
                            if ( (data = FileStorage.readFile(fileNameField.getString())) != null ) {
                                loadFromBytes( data );
                                applySettings();
                                int idx = mainList.getSelectedIndex();
                                showMainMenu();
                                mainList.setSelectedIndex(idx,true);
                                display.setCurrent ( mainList );
                                // The success notice is shown later through message.
                                message += localize(171);
                            }
                            else {
                                // A null read is handled like any other failure.
                                throw new Exception();
                            }
                        }
                        else {
                            throw new IOException("");
                        }
                    }
                    catch ( Exception e ) {
                        // Fields read before the error are put back from the record store.
                        loadAll();
                        message += localize(172);
                    }
                }
                if ( fileMode == 1 ) {
                    try {
                        // Any failure, including an HTTP status other than 200 or a URL that does
                        // not open an HTTP connection, falls to the catch and reloads the stored
                        // state.
                        loadFromBytes( downloadUrl(fileNameField.getString()) );
                        applySettings();
                        int idx = mainList.getSelectedIndex();
                        showMainMenu();
                        mainList.setSelectedIndex(idx,true);
                        display.setCurrent ( mainList );
                        message += localize(173);
                    }
                    catch ( Exception e ) {
                        loadAll();
                        message += localize(174);
                    }
                }
                if ( fileMode == 2 ) {
                    try {
                        // Refuses to overwrite an existing file: the form stays open and a notice
                        // says the file exists.
                        if ( !FileStorage.exists(fileNameField.getString()) ) {
                            if ( FileStorage.writeFile(fileNameField.getString(), serializeToBytes()) ) {
                                display.setCurrent ( mainList );
                                message += localize(175);
                            }
                            else {
                                // A false result from writeFile counts as an error.
                                throw new Exception();
                            }
                        }
                        else {
                            message += localize(176);
                        }
                    }
                    catch ( Exception e ) {
                        message += localize(177);
                    }
                }
                if ( fileMode == 3 ) {
                    try {
                        if ( !FileStorage.exists(fileNameField.getString()) ) {
                            // Writes the report text last shown, encoded as UTF-8.
                            if ( FileStorage.writeFile(fileNameField.getString(), exportText.getBytes("utf-8")) ) {
                                display.setCurrent ( exportForm );
                                message += localize(185);
                            }
                            else {
                                throw new Exception();
                            }
                        }
                        else {
                            message += localize(186);
                        }
                    }
                    catch ( Exception e ) {
                        message += localize(187);
                    }
                }
                if ( fileMode == 4 ) { // open - text format
                    try {
                        if ( FileStorage.exists(fileNameField.getString()) ) {
                            byte[] data;
                            if ( (data = FileStorage.readFile(fileNameField.getString())) != null ) {
                                // Text import. Its number, index and range errors are runtime
                                // exceptions, which this catch of Exception also handles.
                                parseData( data );
                                applySettings();
                                int idx = mainList.getSelectedIndex();
                                showMainMenu();
                                mainList.setSelectedIndex(idx,true);
                                display.setCurrent ( mainList );
                                message += localize(171);
                            }
                            else {
                                throw new Exception();
                            }
                        }
                        else {
                            throw new IOException("");
                        }
                    }
                    catch ( Exception e ) {
                        loadAll();
                        message += localize(172);
                    }
                }
                if ( fileMode == 5 ) { // www - text format
                    try {
                        // Text import from a URL, with the same recovery as mode 1.
                        parseData( downloadUrl(fileNameField.getString()) );
                        applySettings();
                        int idx = mainList.getSelectedIndex();
                        showMainMenu();
                        mainList.setSelectedIndex(idx,true);
                        display.setCurrent ( mainList );
                        message += localize(173);
                    }
                    catch ( Exception e ) {
                        loadAll();
                        message += localize(174);
                    }
                }
                if ( fileMode == 6 ) { // save - text format
                    try {
                        if ( !FileStorage.exists(fileNameField.getString()) ) {
                            // Text save; serializeToText declares IOException for the UTF-8
                            // encoding.
                            if ( FileStorage.writeFile(fileNameField.getString(), serializeToText()) ) {
                                display.setCurrent ( mainList );
                                message += localize(175);
                            }
                            else {
                                throw new Exception();
                            }
                        }
                        else {
                            message += localize(176);
                        }
                    }
                    catch ( Exception e ) {
                        message += localize(177);
                    }
                }
            }
        }
        if (displayable == warningForm) {
            if (command == warningOkCommand) {
                // Uses the selection still held by deleteList to choose what to clear. Counts are
                // set to 0 while the objects stay in their slots until later additions overwrite
                // them.
                if ( deleteList.getSelectedIndex() == 0 ) {
                    // Dropping all subjects leaves the grid pointing at them until applySettings
                    // below rebuilds it from the now empty list.
                    subjectCount = 0;
                }
                if ( deleteList.getSelectedIndex() == 1 ) {
                    for (int i = 0; i < subjectCount; i++) subjects[i].gradeCount = 0;
                }
                if ( deleteList.getSelectedIndex() == 2 ) {
                    for (int i = 0; i < subjectCount; i++) subjects[i].lessonCount = 0;
                }
                if ( deleteList.getSelectedIndex() == 3 ) {
                    for (int i = 0; i < subjectCount; i++) subjects[i].noteCount = 0;
                }
                if ( deleteList.getSelectedIndex() == 4 ) {
                    // Replaces both time arrays with the defaults.
                    initLessonTimes();
                }
                if ( deleteList.getSelectedIndex() == 5 ) {
                    holidayCount = 0;
                }
                if ( deleteList.getSelectedIndex() == 6 ) {
                    resetSettings();
                }
                // Runs for every item: it rebuilds the canvas state and the grid from the changed
                // data and saves them.
                applySettings();
                // Rebuilds the settings form so that it shows the values after a reset.
                showSettingsForm();
                int index = deleteList.getSelectedIndex();
                // Rebuilds the delete list, so its labels follow a language reset, and restores
                // the highlight.
                showDeleteMenu();
                deleteList.setSelectedIndex( index, true );
                display.setCurrent ( deleteList );
                message += localize(188);
            }
            if (command == warningBackCommand) {
                display.setCurrent ( deleteList );
            }
        }
        if ( displayable == infoForm ) {
            if ( command == infoOkCommand ) {
                // Returns to the screen saved by showAnnouncement.
                display.setCurrent ( returnDisplayable );
            }
        }
        if ( displayable == statisticsList ) {
            if ( command == statisticsBackCommand ) {
                display.setCurrent ( mainList );
            }
            else {
                // Builds the report as plain text, one label line and one value line per figure,
                // with a blank line between figures.
                String numbers = "";
                int i, j, count, extremeIndex, extremeValue;
                if ( statisticsList.getSelectedIndex() == 0 ) { // lessons
                    count = 0;
                    // Total timetable entries over all subjects.
                    for (i = 0; i < subjectCount; i++) {
                        count += subjects[i].lessonCount;
                    }
                    numbers += localize(210) + "\n" + count + "\n\n";
                    {
                        int sum = 0;
                        int num = 0;
                        for (i = 0; i < subjectCount; i++) {
                            num++;
                            // Counts are scaled by 100 so the integer division keeps two decimals
                            // for formatHundredths. For example, 7 entries over 3 subjects gives
                            // 700 / 3 = 233, shown as "2.33". The sum > 0 test skips the line when every
                            // count is zero, which also covers having no subjects.
                            sum += subjects[i].lessonCount * 100;
                        }
                        if ( sum > 0 ) numbers += localize(211) + "\n" + formatHundredths(sum / num) + "\n\n";
                    }
                    {
                        // Maximum search: starting at -1 lets the first subject win, and the
                        // strict comparison keeps the earliest subject on ties. With no subjects
                        // the index stays -1 and the line is left out.
                        extremeIndex = -1;
                        extremeValue = -1;
                        for (i = 0; i < subjectCount; i++) {
                            if ( subjects[i].lessonCount > extremeValue ) {
                                extremeValue = subjects[i].lessonCount;
                                extremeIndex = i;
                            }
                        }
                        if ( extremeIndex > -1 ) numbers += localize(212) + "\n" + subjects[extremeIndex].name + " (" + subjects[extremeIndex].lessonCount + ")" + "\n\n";
                    }
                    {
                        extremeIndex = -1;
                        // Minimum search starting from 99999; the strict comparison again keeps
                        // the earliest subject on ties.
                        extremeValue = 99999;
                        for (i = 0; i < subjectCount; i++) {
                            if ( subjects[i].lessonCount < extremeValue ) {
                                extremeValue = subjects[i].lessonCount;
                                extremeIndex = i;
                            }
                        }
                        if ( extremeIndex > -1 ) numbers += localize(213) + "\n" + subjects[extremeIndex].name + " (" + subjects[extremeIndex].lessonCount + ")" + "\n\n";
                    }
                }
                if ( statisticsList.getSelectedIndex() == 1 ) { // marks
                    // Sums Grade.points over every mark. The quotient is shown through
                    // formatHundredths, so it is read as hundredths: a quotient of 250 shows as
                    // 2.50. Integer division drops any remainder.
                    int points = 0;
                    int markCount = 0;
                    for (i = 0; i < subjectCount; i++) {
                        for (j = 0; j < subjects[i].gradeCount; j++) {
                            markCount++;
                            points += subjects[i].grades[j].points();
                        }
                    }
                    if ( markCount > 0 ) numbers += localize(214) + "\n" + formatHundredths(points / markCount) + "\n\n";
                    count = 0;
                    points = 0;
                    for (i = 0; i < subjectCount; i++) {
                        // An averageScore of -1 marks a subject without an average, and such
                        // subjects are left out of this mean and of the two extremes below.
                        if ( subjects[i].averageScore() > -1 ) {
                            count++;
                            points += subjects[i].averageScore();
                        }
                    }
                    if ( count > 0 ) numbers += localize(215) + "\n" + formatHundredths(points / count) + "\n\n";
                    {
                        extremeIndex = -1;
                        extremeValue = -1;
                        for (i = 0; i < subjectCount; i++) {
                            if ( subjects[i].averageScore() > -1 && subjects[i].averageScore() > extremeValue ) {
                                extremeValue = subjects[i].averageScore();
                                extremeIndex = i;
                            }
                        }
                        // The subject's averageText is shown next to its name.
                        if ( extremeIndex > -1 ) numbers += localize(216) + "\n" + subjects[extremeIndex].name + " (" + subjects[extremeIndex].averageText() + ")" + "\n\n";
                    }
                    {
                        extremeIndex = -1;
                        extremeValue = 99999;
                        for (i = 0; i < subjectCount; i++) {
                            if ( subjects[i].averageScore() > -1 && subjects[i].averageScore() < extremeValue ) {
                                extremeValue = subjects[i].averageScore();
                                extremeIndex = i;
                            }
                        }
                        if ( extremeIndex > -1 ) numbers += localize(217) + "\n" + subjects[extremeIndex].name + " (" + subjects[extremeIndex].averageText() + ")" + "\n\n";
                    }
                    // Total marks, then the mean per subject in hundredths, computed as for the
                    // lessons above.
                    count = 0;
                    for (i = 0; i < subjectCount; i++) {
                        count += subjects[i].gradeCount;
                    }
                    numbers += localize(218) + "\n" + count + "\n\n";
                    {
                        int sum = 0;
                        int num = 0;
                        for (i = 0; i < subjectCount; i++) {
                            num++;
                            sum += subjects[i].gradeCount * 100;
                        }
                        if ( sum > 0 ) numbers += localize(219) + "\n" + formatHundredths(sum / num) + "\n\n";
                    }
                    {
                        extremeIndex = -1;
                        extremeValue = -1;
                        for (i = 0; i < subjectCount; i++) {
                            if ( subjects[i].gradeCount > extremeValue ) {
                                extremeValue = subjects[i].gradeCount;
                                extremeIndex = i;
                            }
                        }
                        if ( extremeIndex > -1 ) numbers += localize(220) + "\n" + subjects[extremeIndex].name + " (" + subjects[extremeIndex].gradeCount + ")" + "\n\n";
                    }
                    {
                        extremeIndex = -1;
                        extremeValue = 99999;
                        for (i = 0; i < subjectCount; i++) {
                            if ( subjects[i].gradeCount < extremeValue ) {
                                extremeValue = subjects[i].gradeCount;
                                extremeIndex = i;
                            }
                        }
                        if ( extremeIndex > -1 ) numbers += localize(221) + "\n" + subjects[extremeIndex].name + " (" + subjects[extremeIndex].gradeCount + ")" + "\n\n";
                    }
                }
                if ( statisticsList.getSelectedIndex() == 2 ) { // notes
                    // Same figures as the mark counts, but for notes.
                    count = 0;
                    for (i = 0; i < subjectCount; i++) {
                        count += subjects[i].noteCount;
                    }
                    numbers += localize(222) + "\n" + count + "\n\n";
                    {
                        int sum = 0;
                        int num = 0;
                        for (i = 0; i < subjectCount; i++) {
                            num++;
                            sum += subjects[i].noteCount * 100;
                        }
                        if ( sum > 0 ) numbers += localize(223) + "\n" + formatHundredths(sum / num) + "\n\n";
                    }
                    {
                        extremeIndex = -1;
                        extremeValue = -1;
                        for (i = 0; i < subjectCount; i++) {
                            if ( subjects[i].noteCount > extremeValue ) {
                                extremeValue = subjects[i].noteCount;
                                extremeIndex = i;
                            }
                        }
                        if ( extremeIndex > -1 ) numbers += localize(224) + "\n" + subjects[extremeIndex].name + " (" + subjects[extremeIndex].noteCount + ")" + "\n\n";
                    }
                    {
                        extremeIndex = -1;
                        extremeValue = 99999;
                        for (i = 0; i < subjectCount; i++) {
                            if ( subjects[i].noteCount < extremeValue ) {
                                extremeValue = subjects[i].noteCount;
                                extremeIndex = i;
                            }
                        }
                        if ( extremeIndex > -1 ) numbers += localize(225) + "\n" + subjects[extremeIndex].name + " (" + subjects[extremeIndex].noteCount + ")" + "\n\n";
                    }
                }
                // Full listing for each subject: name and symbol, description, each mark with its
                // label and day.month date, mark count and average, timetable entries with their
                // labels, notes with their dates, and a dashed separator.
                if ( statisticsList.getSelectedIndex() == 3 ) { // all
                    for (i = 0; i < subjectCount; i++) {
                        numbers += subjects[i].name + " (" + subjects[i].code + ")" + "\n";
                        numbers += "  " + subjects[i].note + "\n";
                        numbers += localize(178) + "\n";
                        for (j = 0; j < subjects[i].gradeCount; j++) {
                            numbers += "  " + subjects[i].grades[j].describe() + "  " + subjects[i].grades[j].label + " (" + formatDate(subjects[i].grades[j].timestamp) + ")" + "\n";
                        }
                        numbers += "  " + localize(179) + subjects[i].gradeCount;
                        numbers += "  " + localize(180) + subjects[i].averageText() + "\n";
                        numbers += localize(181) + "\n";
                        for (j = 0; j < subjects[i].lessonCount; j++) {
                            numbers += "  " + subjects[i].lessons[j].label() + "\n";
                        }
                        numbers += "  " + localize(182) + subjects[i].lessonCount + "\n";
                        numbers += localize(183) + "\n";
                        for (j = 0; j < subjects[i].noteCount; j++) {
                            numbers += "  " + subjects[i].notes[j].text + " ("+subjects[i].notes[j].formatDate()+")\n";
                        }
                        numbers += "  " + localize(184) + subjects[i].noteCount + "\n";
                        numbers += "------\n";
                    }
                }
                // Kept so that the export command writes this same text.
                exportText = numbers;
                // The report title is the text of the chosen statistics item.
                showExportForm( statisticsList.getString(statisticsList.getSelectedIndex()), numbers );
            }
        }
        if ( displayable == exportForm ) {
            if ( command == exportBackCommand )
                display.setCurrent( statisticsList );
            if ( command == exportOkCommand ) {
                // Mode 3 sends the export text to a file; back from that form returns here.
                fileMode = 3;
                showFileForm();
                display.setCurrent( fileForm );
            }
        }
        if ( displayable == mainList ) {
            if ( command == mainBackCommand ) {
                canvas.updateMenu( canvas.mode );
                display.setCurrent( canvas );
            }
            else {
                // Indexes follow the item order of showMainMenu.
                if ( mainList.getSelectedIndex() == 0 ) { // statistics
                    showStatisticsMenu();
                }
                if ( mainList.getSelectedIndex() == 1 ) { // open
                    fileMode = 0;
                    showFileForm();
                    display.setCurrent( fileForm );
                }
                if ( mainList.getSelectedIndex() == 2 ) { // open from web
                    fileMode = 1;
                    showFileForm();
                    display.setCurrent( fileForm );
                }
                if ( mainList.getSelectedIndex() == 3 ) { // save
                    fileMode = 2;    
                    showFileForm();
                    display.setCurrent( fileForm );
                }
                // Delete opens the list of data groups, and each choice there then asks for
                // confirmation.
                if ( mainList.getSelectedIndex() == 4 ) { // delete
                    showDeleteMenu();
                    display.setCurrent ( deleteList );
                }
                if ( mainList.getSelectedIndex() == 5 ) { // open - text format
                    fileMode = 4;
                    showFileForm();
                    display.setCurrent( fileForm );
                }
                if ( mainList.getSelectedIndex() == 6 ) { // open from web - text format
                    fileMode = 5;
                    showFileForm();
                    display.setCurrent( fileForm );
                }
                if ( mainList.getSelectedIndex() == 7 ) { // save - text format
                    fileMode = 6;
                    showFileForm();
                    display.setCurrent( fileForm );
                }
            }
        }
        if ( displayable == sortList ) {
            if ( command == sortBackCommand )
                display.setCurrent( canvas );
            else {
                // Selection sort by rotation: pass i scans the first subjectCount-i subjects for
                // the extreme value of the chosen key and moves that subject to the end, shifting
                // the rest left, so the extreme found first ends up first. For averages 5, 3 and 4
                // ascending: pass 0 moves 3 to the end, giving 5, 4, 3; pass 1 moves 4, giving 5,
                // 3, 4; pass 2 moves 5, giving 3, 4, 5.
                for (int i = 0; i < subjectCount; i++) {
                    int index = 0;
                    // Odd indexes flip the comparison to find the maximum. Ties keep the earliest
                    // subject because the comparison is strict. A subject whose averageScore is -1
                    // counts as the smallest average.
                    if ( sortList.getSelectedIndex() == 0) {
                        index = 0;
                        int averageMin = subjects[0].averageScore();
                        for (int j = 0; j < subjectCount-i; j++) {
                            if ( subjects[j].averageScore() < averageMin ) {
                                averageMin = subjects[j].averageScore();
                                index = j;
                            }
                        }
                    }
                    if ( sortList.getSelectedIndex() == 1) {
                        index = 0;
                        int averageMax = subjects[0].averageScore();
                        for (int j = 0; j < subjectCount-i; j++) {
                            if ( subjects[j].averageScore() > averageMax ) {
                                averageMax = subjects[j].averageScore();
                                index = j;
                            }
                        }
                    }
                    if ( sortList.getSelectedIndex() == 2) {
                        index = 0;
                        int markCountMin = subjects[0].gradeCount;
                        for (int j = 0; j < subjectCount-i; j++) {
                            if ( subjects[j].gradeCount < markCountMin ) {
                                markCountMin = subjects[j].gradeCount;
                                index = j;
                            }
                        }
                    }
                    if ( sortList.getSelectedIndex() == 3) {
                        index = 0;
                        int markCountMax = subjects[0].gradeCount;
                        for (int j = 0; j < subjectCount-i; j++) {
                            if ( subjects[j].gradeCount > markCountMax ) {
                                markCountMax = subjects[j].gradeCount;
                                index = j;
                            }
                        }
                    }
                    if ( sortList.getSelectedIndex() == 4) {
                        index = 0;
                        int noteCountMin = subjects[0].noteCount;
                        for (int j = 0; j < subjectCount-i; j++) {
                            if ( subjects[j].noteCount < noteCountMin ) {
                                noteCountMin = subjects[j].noteCount;
                                index = j;
                            }
                        }
                    }
                    if ( sortList.getSelectedIndex() == 5) {
                        index = 0;
                        int noteCountMax = subjects[0].noteCount;
                        for (int j = 0; j < subjectCount-i; j++) {
                            if ( subjects[j].noteCount > noteCountMax ) {
                                noteCountMax = subjects[j].noteCount;
                                index = j;
                            }
                        }
                    }
                    if ( sortList.getSelectedIndex() == 6) {
                        index = 0;
                        int lessonCountMin = subjects[0].lessonCount;
                        for (int j = 0; j < subjectCount-i; j++) {
                            if ( subjects[j].lessonCount < lessonCountMin ) {
                                lessonCountMin = subjects[j].lessonCount;
                                index = j;
                            }
                        }
                    }
                    if ( sortList.getSelectedIndex() == 7) {
                        index = 0;
                        int lessonCountMax = subjects[0].lessonCount;
                        for (int j = 0; j < subjectCount-i; j++) {
                            if ( subjects[j].lessonCount > lessonCountMax ) {
                                lessonCountMax = subjects[j].lessonCount;
                                index = j;
                            }
                        }
                    }
                    // Moves the chosen subject to the last live slot and closes the gap it leaves.
                    Subject tempSubject = subjects[index];
                    for (int j = index; j < subjectCount - 1; j++) {
                        subjects[j] = subjects[j+1];
                    }
                    subjects[subjectCount - 1] = tempSubject;
                }
                // The first subject becomes selected, and the new order is saved.
                canvas.classIdx = 0;
                saveToStore();
                display.setCurrent( canvas );
            }
        }
        
        // Started after every command, whichever branch ran.
        backgroundTask = new DelayedRefresh( this );
        backgroundThread = new Thread ( backgroundTask );
        backgroundThread.start();
    }

    // --------------------------------------------------------------------------
    public final void applySettings() {
        
        // On a device reporting exactly MIDP-1.0, width and height are forced to 20 and 12 and
        // rotation is switched off, each change with a notice. Then, on every device, the canvas
        // cursor, images, labels and menu are reset, the grid is rebuilt and everything is saved,
        // so each caller gets its changes stored through here.
        if ( System.getProperty("microedition.profiles").equals("MIDP-1.0") ) {
            if ( columnWidth != 20 || rowHeight != 12 ) {
                columnWidth = 20;
                rowHeight = 12;
                message += localize(189);
            }
            if ( rotateTimetable ) {
                rotateTimetable = false;
                message += localize(190);
            }
        }
        // Same cursor reset as loadAll: no day selected, and the lesson cursor on the first shown
        // lesson.
        canvas.dayIdx = -1;
        canvas.slotIdx = firstLesson;
        canvas.loadImages();
        canvas.initLabels();
        canvas.updateMenu( canvas.mode );
        rebuildCellTables();
        saveToStore();
    }

    // --------------------------------------------------------------------------
    public final String formatHundredths(int number) {
        
        // Shows an int counting hundredths as a decimal number: 233 gives 2.33.
        String digits = number + "";
        // values below 10 need a leading zero so that the point can be inserted
        while ( digits.length() < 2 ) digits = "0" + digits;
        StringBuffer buffer = new StringBuffer(digits.length() + 1);
        buffer.append(digits);
        // The point goes before the last two digits.
        buffer.insert(digits.length() - 2, '.');
        String result = buffer.toString();
        // A value below 100 would start with the point, so a zero is added in front: 5 becomes 05,
        // then .05, then 0.05.
        if (result.charAt(0) == '.') result = "0" + result;
        return result;
    }

    // --------------------------------------------------------------------------
    public final String formatDate(long date) {
        
        // Day and month without padding and without a year, each followed by a dot: day 7 of the
        // third month gives 7.3.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(date));
        
        String day = cal.get(Calendar.DAY_OF_MONTH)+"";
        // Calendar.MONTH counts from 0, hence the added 1.
        String month = (cal.get(Calendar.MONTH)+1)+"";
        
        return day + "." + month + ".";
    }

    // --------------------------------------------------------------------------
    public final String formatFileDate(long date) {
        
        // Builds year_month_day with a two-digit month and day, used as the default name for saved
        // files; day 7 of the third month gives year_03_07.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(date));
        
        String day = cal.get(Calendar.DAY_OF_MONTH)+"";
        String month = (cal.get(Calendar.MONTH)+1)+"";
        if ( day.length() < 2 ) day = "0" + day;
        if ( month.length() < 2 ) month = "0" + month;
        String year = cal.get(Calendar.YEAR)+"";
        
        return year + "_" + month + "_" + day;
    }

    // --------------------------------------------------------------------------
    public final byte[] downloadUrl(String name) throws IOException {

        //buffer for the response
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Fetches a URL over HTTP and returns the body bytes. A URL whose connection is not an
        // HttpConnection causes a ClassCastException, which is rethrown as
        // IllegalArgumentException; any status other than 200 throws IOException with the code in
        // its message.
        HttpConnection hc = null;
        InputStream is = null;
        int rc;

        try {
            //open HTTP connection & check the response code
            hc = (HttpConnection) Connector.open(name);
            // getResponseCode sends the request, and only status 200 continues.
            if ((rc = hc.getResponseCode()) != HttpConnection.HTTP_OK) {
                throw new IOException("Rc:" + rc);
            }

            //receive response
            int ch;
            is = hc.openInputStream();
            // Reads byte by byte, and keeps each byte as it came.
            while ((ch = is.read()) != -1) {
                buf.write(ch);
            }

        } catch (ClassCastException e) {
            throw new IllegalArgumentException("a");

        } finally {
            //clean up
            if (is != null) {
                // Closes the stream and then the connection, on success and on failure alike.
                is.close();
            }
            if (hc != null) {
                hc.close();
            }
        }
        // Reached only after the whole body has been read.
        return buf.toByteArray();
    }

    // --------------------------------------------------------------------------
    public final void exitApp() {
        
        // Saves before telling the platform that the MIDlet is finished; notifyDestroyed does not
        // call destroyApp.
        saveToStore();
        notifyDestroyed();
    }

}
