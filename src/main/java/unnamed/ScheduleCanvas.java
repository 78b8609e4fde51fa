/*
 * Draws and drives the app's main screens on one MIDP canvas, reading and editing a shared
 * Gardalix_2 object. The screens are a per-subject detail view with three tabs (screen 0), a grid
 * map of lessons by day and period (screen 1), a subject list (screen 2), a current-lesson
 * progress view (screen 3) and a holiday list (screen 4). setScreen swaps the soft-key commands
 * and sets the screen number that paint and keyPressed branch on. commandAction and keyPressed
 * change the shared arrays, save them with saveToRecordStore, then switch screens or show forms.
 * paint needs the tile images from loadImages, and the map screen needs mapImage and the offset
 * tables filled by buildMapImage, which in turn reads dayNames from initDayNames.
 */
package unnamed;

import Gardalix.Gardalix_2;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScheduleCanvas extends Canvas implements CommandListener
{
  /**
   * Read from getWidth and getHeight once, in the constructor, and used for every later layout
   * sum, so a later change of canvas size is not picked up.
   */
  public int width;
  public int height;
  public Display display;
  
  /**
   * Holds the subjects, holidays, lesson grid, settings and localized texts that every screen
   * reads and every command edits.
   */
  public Gardalix_2 schedule;

  /**
   * Which view paint and keyPressed handle: -1 after construction (blank), 0 subject detail, 1
   * timetable map, 2 subject list, 3 current lesson, 4 holidays.
   */
  public int screen;
  /**
   * keyPressed wraps tab inside 0..tabCount-1, and setScreen and paint act on tab values 0, 1 and
   * 2.
   */
  public int tabCount = 3;
  public int tab;
  /**
   * Cursors into the selected subject's grades, lessons and exams, in that order, on the three
   * tabs of screen 0; each is clamped by keyPressed to its list's count.
   */
  public int lessonIndex, teacherIndex, roomIndex;
  /**
   * Screen that returnCommand goes back to; set to 1 when screen 0 is opened from the map and to 2
   * when it is opened from the subject list.
   */
  public int returnScreen;
  /**
   * Vertical scroll of screen 0 in pixels, moved only by scrollToCursor.
   */
  public int scrollY;
  public Command openCommand;
  public Command newSubjectCommand;
  public Command editCommand;
  public Command moveUpCommand;
  public Command moveDownCommand;
  public Command deleteCommand;
  public Command backCommand;
  /**
   * Index into schedule.subjects, shared by the subject list (screen 2) and the detail view
   * (screen 0).
   */
  public int selectedSubject;
  public int subjectScrollY;
  /**
   * Index into schedule.holidays on screen 4; entryScrollY is that list's scroll in pixels.
   */
  public int selectedEntry;
  public int entryScrollY;
  public Command addSubjectCommand;
  public Command editSubjectCommand;
  public Command moveSubjectUpCommand;
  public Command moveSubjectDownCommand;
  public Command deleteSubjectCommand;
  public Command extraCommand;
  public Command addTeacherCommand;
  public Command editTeacherCommand;
  public Command moveTeacherUpCommand;
  public Command moveTeacherDownCommand;
  public Command deleteTeacherCommand;
  public Command extraTeacherCommand;
  public Command selectSubjectCommand;
  public Command returnCommand;
  /**
   * Map cursor. selectedRow indexes the first dimension of positionSubjects (a day), with -1
   * meaning the header line of lesson numbers; selectedColumn is a period between firstLesson and
   * lastLesson.
   */
  public int selectedRow, selectedColumn;
  /**
   * Pixel scroll of mapImage on screen 1, kept in range by clampScroll before each map paint.
   */
  public int mapScrollX, mapScrollY;
  public Command subjectListCommand;
  public Command entriesCommand;
  public Command holidaysCommand;
  public Command generateCommand;
  public Command newEntryCommand;
  public Command editEntryCommand;
  public Command infoCommand;
  public Command exportCommand;
  public Command printCommand;
  public Command settingsCommand;
  public Command cancelCommand;
  public Command addEntryCommand;
  public Command editEntryItemCommand;
  public Command removeEntryCommand;
  public Command backEntryCommand;

  /**
   * Localized day labels indexed like visibleDays and the first dimension of positionSubjects.
   */
  public String[] dayNames;

  /**
   * Set by scrollToCursor while screen 0 is being painted; when it is still true at the end of
   * that paint, another repaint is requested so the view is drawn again with the new scroll.
   */
  public boolean needsRepaint;
  /**
   * Tiles from loadImages: list entries, the selected list entry, headers, text rows, map cells in
   * four styles and the footer band.
   */
  public Image itemImage, selectedItemImage, headerImage, rowImage, cellImage, cellLabelImage, cellImageAlt;
  public Image cellImageAlt2, footerImage;
  /**
   * Content y (before scrolling) of the row holding the highlighted item on screen 0, where paint
   * draws the red cursor frame.
   */
  public int highlightY;
  
  /**
   * Background task and thread started for screen 3; cancelCommand sets loader.stopped and drops
   * both references.
   */
  public RepaintLoop loader;
  public Thread loaderThread;
  /**
   * The prebuilt timetable picture drawn on screen 1, rotated when rotation is on and the profile
   * allows it.
   */
  public Image mapImage;
  /**
   * Grid coordinates, in cells not pixels, that buildMapImage assigned: columnOffsets is indexed
   * by period + 1, rowOffsets by day + 1 (index 0 is the header line).
   */
  public int[] columnOffsets;
  public int[] rowOffsets;

  /**
   * Fills 14 labels from text ids 36 to 42 twice, so day i and day i + 7 share a name; 14 matches
   * the number of entries buildMapImage checks in visibleDays.
   */
  public final void initDayNames()
  {
    dayNames = new String[14];
    dayNames[0] = schedule.getText(36);
    dayNames[1] = schedule.getText(37);
    dayNames[2] = schedule.getText(38);
    dayNames[3] = schedule.getText(39);
    dayNames[4] = schedule.getText(40);
    dayNames[5] = schedule.getText(41);
    dayNames[6] = schedule.getText(42);
    dayNames[7] = schedule.getText(36);
    dayNames[8] = schedule.getText(37);
    dayNames[9] = schedule.getText(38);
    dayNames[10] = schedule.getText(39);
    dayNames[11] = schedule.getText(40);
    dayNames[12] = schedule.getText(41);
    dayNames[13] = schedule.getText(42);
  }

  /**
   * Renders the whole timetable into one image, one cell per (day, period) pair plus a header line
   * of lesson numbers and a label cell per day. It also records where each period and day landed
   * in columnOffsets and rowOffsets. Without changeRowsColumns, periods run left to right and days
   * top to bottom; with it the two axes swap. Hidden days and periods outside
   * firstLesson..lastLesson take no room.
   */
  public final void buildMapImage()
  {
    System.gc();
    // Periods shown plus one label cell; for example firstLesson 1 and lastLesson 6 give 7.
    int rows = schedule.lastLesson - schedule.firstLesson + 2;
    int columns = 1;
    int i = 0;
    // columns starts at 1 for the header line and gains one per visible day among the first 14;
    // five visible days give 6.
    while(i < 14)
    {
      if(schedule.visibleDays[i]) { columns++; }
      i++;
    }

    Image image = null;
    // Unswapped, the period count sets the width and the day count the height; with the example
    // above the image is 7 cells wide and 6 cells tall.
    if(!(schedule.changeRowsColumns))
    {
      image = Image.createImage(rows * (schedule.columnWidth), columns * (schedule.rowHeight));
    }
    else
    {
      image = Image.createImage(columns * (schedule.columnWidth), rows * (schedule.rowHeight));
    }
    Graphics G = image.getGraphics();
    int x = 0;
    int y = 0;

    // Uses the same font choice as paint, so cell text on the map matches the rest of the UI.
    if(schedule.bigLetters)
    {
      G.getFont();
      G.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
    }
    else
    {
      G.getFont();
      G.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    }

    G.setColor(0, 0, 0);

    // One slot more than each grid dimension, so that the header line (day -1) fits at
    // rowOffsets[0]; columnOffsets[0] is never written.
    columnOffsets = new int[schedule.positionSubjects[0].length + 1];
    rowOffsets = new int[schedule.positionSubjects.length + 1];

    // a = -1 is the header line of lesson numbers; every other a is a day index.
    for(int a = -1; a < schedule.positionSubjects.length; a++)
    {
      // Each day line starts again at the first cell along the period axis.
      if(!(schedule.changeRowsColumns))
      {
        x = 0;
      }
      else
      {
        y = 0;
      }
      // Hidden days are skipped whole, so they leave no gap, and their rowOffsets slot keeps its
      // previous value.
      if((a == -1) || (schedule.visibleDays[a]))
      {
        for(int b = -1; b < schedule.positionSubjects[0].length; b++)
        {
          // b = -1 is the day-label cell; periods outside firstLesson..lastLesson are skipped
          // without taking room.
          if((b == -1) || ((b >= schedule.firstLesson) && (b <= schedule.lastLesson)))
          {
            // The corner where the header line meets the label column is left blank, but the
            // coordinate below still advances so the rest of the header lines up with the cells
            // under it.
            if((b != -1) || (a != -1))
            {
              // Label cell of a day: its background is picked by the day index and its name is
              // centred in it.
              if(b == -1)
              {
                // Day indexes 5, 6, 12 and 13 get the cellLabelImage background; all other days
                // get cellImage.
                if((a > 4) && ((a < 7) || (a > 11)))
                {
                  G.drawImage(cellLabelImage, x * (schedule.columnWidth), y * (schedule.rowHeight), 20);
                }
                else
                {
                  G.drawImage(cellImage, x * (schedule.columnWidth), y * (schedule.rowHeight), 20);
                }
                // Text is centred across the cell and placed 1 pixel below its top edge; the
                // period cells below use the same placement.
                G.drawString(dayNames[a], (x * (schedule.columnWidth)) + ((schedule.columnWidth) / 2), (y * (schedule.rowHeight)) + 1, Graphics.HCENTER | Graphics.TOP);

              }
              else
              {
                // Header line: shows the period number b on the plain cell tile.
                if(a == -1)
                {
                  G.drawImage(cellImage, x * (schedule.columnWidth), y * (schedule.rowHeight), 20);
                  G.drawString(Integer.toString(b), (x * (schedule.columnWidth)) + ((schedule.columnWidth) / 2), (y * (schedule.rowHeight)) + 1, Graphics.HCENTER | Graphics.TOP);
                }
                else
                {
                  if((a > 4) && ((a < 7) || (a > 11)))
                  {
                    G.drawImage(cellImageAlt2, x * (schedule.columnWidth), y * (schedule.rowHeight), 20);
                  }
                  else
                  {
                    G.drawImage(cellImageAlt, x * (schedule.columnWidth), y * (schedule.rowHeight), 20);
                  }
                  String s = null;
                  // -1 in positionSubjects marks an empty slot, shown as "-"; any other value is
                  // an index into schedule.subjects whose subtitle is shown.
                  if(schedule.positionSubjects[a][b] == -1)
                  {
                    s = "-";
                  }
                  else
                  {
                    s = schedule.subjects[schedule.positionSubjects[a][b]].subtitle;
                  }
                  G.drawString(s, (x * (schedule.columnWidth)) + ((schedule.columnWidth) / 2), (y * (schedule.rowHeight)) + 1, Graphics.HCENTER | Graphics.TOP);
                }
              }
            }
            // Stores the grid coordinate of period b. Every visible day rewrites it with the same
            // value, because the coordinate is reset at the start of each day line.
            if(b > -1)
            {
              if(!(schedule.changeRowsColumns))
              {
                columnOffsets[b + 1] = x;
              }
              else
              {
                columnOffsets[b + 1] = y;
              }
            }
            // Advances one cell along the period axis: x unswapped, y swapped.
            if(!(schedule.changeRowsColumns))
            {
              x += 1;
            }
            else
            {
              y += 1;
            }
          }
        }
        // Stores this day's coordinate along the day axis before stepping to the next line.
        if(!(schedule.changeRowsColumns))
        {
          rowOffsets[a + 1] = y;
        }
        else
        {
          rowOffsets[a + 1] = x;
        }
        if(!(schedule.changeRowsColumns))
        {
          y += 1;
        }
        else
        {
          x += 1;
        }
      }
    }

    // Rotation needs the MIDP 2.0 createImage overload with a transform. When the profile string
    // is exactly "MIDP-1.0", or rotation is off, the image is used as drawn. TRANS_ROT270 swaps
    // the width and height of the result.
    if(!(System.getProperty("microedition.profiles").equals("MIDP-1.0")) && schedule.rotateTimetable)
    {
      mapImage = Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT270);
    }
    else
    {
      mapImage = image;
    }
  }

  /**
   * Loads the tile images from the application's resources. On profiles other than MIDP-1.0 it
   * stretches each tile to the sizes paint lays out: list entries three rows high, header and text
   * rows one row, map cells one cell, and the footer one row plus 2 pixels.
   */
  public final void loadImages()
  {
    try
    {
      itemImage = Image.createImage("/m1.png");
      selectedItemImage = Image.createImage("/m2.png");
      headerImage = Image.createImage("/p1.png");
      rowImage = Image.createImage("/p4.png");
      cellImage = Image.createImage("/r1.png");
      cellLabelImage = Image.createImage("/r2.png");
      cellImageAlt = Image.createImage("/r3.png");
      cellImageAlt2 = Image.createImage("/r5.png");
      footerImage = Image.createImage("/d1.png");
    }
    catch(Exception e)
    {

    }

    // MIDP 1.0 has no getRGB/createRGBImage, so images are only scaled on newer profiles
    if(!(System.getProperty("microedition.profiles").equals("MIDP-1.0")))
    {
      // Three rows high because each entry on screens 2 and 4 holds three lines of text.
      itemImage = scaleImage(itemImage, itemImage.getWidth(), 3 * (schedule.rowHeight));
      selectedItemImage = scaleImage(selectedItemImage, selectedItemImage.getWidth(), 3 * (schedule.rowHeight));
      headerImage = scaleImage(headerImage, headerImage.getWidth(), schedule.rowHeight);
      rowImage = scaleImage(rowImage, rowImage.getWidth(), schedule.rowHeight);
      cellImage = scaleImage(cellImage, schedule.columnWidth, schedule.rowHeight);
      cellLabelImage = scaleImage(cellLabelImage, schedule.columnWidth, schedule.rowHeight);
      cellImageAlt = scaleImage(cellImageAlt, schedule.columnWidth, schedule.rowHeight);
      cellImageAlt2 = scaleImage(cellImageAlt2, schedule.columnWidth, schedule.rowHeight);
      // rowHeight + 2 matches paint's drawTiled(footerImage, height - rowHeight - 2), which makes
      // the band reach the bottom edge.
      footerImage = scaleImage(footerImage, footerImage.getWidth(), (schedule.rowHeight) + 2);
    }
  }


  // Moves the selected holiday to its place by start time, keeping it selected
  public final void sortEntries()
  {
    // Bubbles the selected holiday one place per pass towards the slot its start time belongs in,
    // moving selectedEntry with it until both neighbours are in order. The rest of the array is
    // assumed already sorted by start. For example starts [1, 5, 9, 3] with selectedEntry 3 swap
    // past 9, then past 5, and stop at index 1 giving [1, 3, 5, 9]. It needs holidayCount > 0 and
    // selectedEntry inside the list.
    boolean stopped = false;
    while(!stopped)
    {
      stopped = true;
      if((selectedEntry > 0) && (schedule.holidays[selectedEntry - 1].start > schedule.holidays[selectedEntry].start))
      {
        Holiday h = schedule.holidays[selectedEntry];
        schedule.holidays[selectedEntry] = schedule.holidays[selectedEntry - 1];
        schedule.holidays[selectedEntry - 1] = h;
        selectedEntry--;
        stopped = false;
      }
      if((selectedEntry < schedule.holidayCount - 1) && (schedule.holidays[selectedEntry + 1].start < schedule.holidays[selectedEntry].start))
      {
        Holiday h = schedule.holidays[selectedEntry];
        schedule.holidays[selectedEntry] = schedule.holidays[selectedEntry + 1];
        schedule.holidays[selectedEntry + 1] = h;
        selectedEntry++;
        stopped = false;
      }
    }
  }

  /**
   * Selects the first holiday whose daysLeft() is not negative, scanning in array order. If none
   * qualifies, or the list is empty, the selection stays at 0.
   */
  public final void selectFirstAvailableEntry()
  {
    selectedEntry = 0;
    for(int i = 0; i < schedule.holidayCount; i++)
    {
      Holiday holiday = schedule.holidays[i];
      if(holiday.daysLeft() >= 0)
      {
        selectedEntry = i;
        return;
      }
    }
  }

  /**
   * Adjusts the scroll of the current screen so its cursor stays visible with some margin, then
   * limits the scroll to the content's extent. It acts on screens 1, 2 and 4 and leaves other
   * screens alone. paint calls it first on each of those screens, so cursor moves made by
   * keyPressed and commandAction are scrolled into view on the next repaint.
   */
  public final void clampScroll()
  {
    if(screen == 1)
    {
      // Counts the footer lines paint draws under the map (lesson times for the header line;
      // subject and description for a day). Each takes rowHeight + 2 pixels, which are taken off
      // the usable height below.
      int descriptionLineCount = 0;
      if(selectedRow == -1)
      {
        descriptionLineCount++;
      }
      else
      {
        if(schedule.positionSubjects[selectedRow][selectedColumn] > -1)
        {
          descriptionLineCount++;
        }
        if(!(schedule.positionDescriptions[selectedRow][selectedColumn].equals("")))
        {
          descriptionLineCount++;
        }
      }

      // Turns the cursor into grid coordinates through the tables from buildMapImage, swapping the
      // two tables when rows and columns are swapped.
      int x = 0;
      int y = 0;
      if(!(schedule.changeRowsColumns))
      {
        x = columnOffsets[selectedColumn + 1];
        y = rowOffsets[selectedRow + 1];
      }
      else
      {
        x = rowOffsets[selectedRow + 1];
        y = columnOffsets[selectedColumn + 1];
      }

      // Unrotated map: keeps two cells of margin before the cursor cell and two after it (the cell
      // itself plus two more makes the 3) on each axis.
      if((!(schedule.rotateTimetable) || (System.getProperty("microedition.profiles").equals("MIDP-1.0"))))
      {
        // Example: columnWidth 20, width 100, x 5 and mapScrollX 0 give 100 + 60 - 0 > 100, so
        // mapScrollX becomes 60 and the cell is drawn from 40 to 60 with 40 pixels to its right.
        if(x * (schedule.columnWidth) + ((schedule.columnWidth) * 3) - mapScrollX > width)
        {
          mapScrollX = x * (schedule.columnWidth) + ((schedule.columnWidth) * 3) - width;
        }
        if(x * (schedule.columnWidth) - ((schedule.columnWidth) * 2) - mapScrollX < 0)
        {
          mapScrollX = (x * (schedule.columnWidth)) - (2 * (schedule.columnWidth));
        }
        // Same rule vertically, but the usable height is shortened by the footer lines.
        if(y * (schedule.rowHeight) + ((schedule.rowHeight) * 3) - mapScrollY > height - (descriptionLineCount * ((schedule.rowHeight) + 2)))
        {
          mapScrollY = y * (schedule.rowHeight) + ((schedule.rowHeight) * 3) - height + (descriptionLineCount * ((schedule.rowHeight) + 2));
        }
        if(y * (schedule.rowHeight) - ((schedule.rowHeight) * 2) - mapScrollY < 0)
        {
          mapScrollY = (y * (schedule.rowHeight)) - (2 * (schedule.rowHeight));
        }
        // The extent limits come after the margin rules, so they win near the image edges. The
        // lower limit of -1 comes last, so an image narrower than the screen ends at -1.
        if(mapScrollX > (mapImage.getWidth()) - width + 1)
        {
          mapScrollX = (mapImage.getWidth()) - width + 1;
        }
        if(mapScrollY > (mapImage.getHeight()) - height + 1 + (descriptionLineCount * ((schedule.rowHeight) + 2)))
        {
          mapScrollY = (mapImage.getHeight()) - height + 1 + (descriptionLineCount * ((schedule.rowHeight) + 2));
        }
        // -1 leaves room for the red frame, which paint draws one pixel outside the cell, so it
        // stays visible for a cell at coordinate 0.
        if(mapScrollY < -1)
        {
          mapScrollY = -1;
        }
        if(mapScrollX < -1)
        {
          mapScrollX = -1;
        }
      }
      else
      {
        // Rotated map: the image is drawn from the bottom edge, so the vertical scroll is measured upwards
        if((y * ((schedule.rowHeight))) - (((schedule.rowHeight)) * 2) - mapScrollX < 0)
        {
          // In the rotated image the day axis (grid y) runs along the screen's x at rowHeight per
          // cell. The period axis (grid x) runs upwards from the bottom at columnWidth per cell,
          // so cell x has its top at height - x*columnWidth - columnWidth - mapScrollY. This first
          // rule keeps two rows of margin left of the cell.
          mapScrollX = (y * ((schedule.rowHeight))) - (((schedule.rowHeight)) * 2);
        }
        // Keeps the cell plus two more rows inside the screen width.
        if((y * ((schedule.rowHeight))) + (((schedule.rowHeight)) * 3) - mapScrollX > width)
        {
          mapScrollX = (y * ((schedule.rowHeight))) + (((schedule.rowHeight)) * 3) - width;
        }
        // Keeps two cells of margin above the cursor cell on screen.
        if((height - (x * ((schedule.columnWidth))) - (((schedule.columnWidth)) * 3)) - mapScrollY < 0)
        {
          mapScrollY = (height - (x * ((schedule.columnWidth))) - (((schedule.columnWidth)) * 3));
        }
        // Keeps two cells below the cursor cell above the footer lines.
        if((height - (x * ((schedule.columnWidth))) + (((schedule.columnWidth)) * 2)) - mapScrollY > height - (descriptionLineCount * ((schedule.rowHeight) + 2)))
        {
          mapScrollY = (height - (x * ((schedule.columnWidth))) + (((schedule.columnWidth)) * 2)) - height + (descriptionLineCount * ((schedule.rowHeight) + 2));
        }
        // Limits horizontal scrolling to the image width, as in the unrotated branch.
        if(mapScrollX > (mapImage.getWidth()) - width + 1)
        {
          mapScrollX = (mapImage.getWidth()) - width + 1;
        }
        // paint draws the image top at height - imageHeight - mapScrollY, so this lower limit
        // keeps that top no more than one pixel below the screen top.
        if(mapScrollY < height - (mapImage.getHeight()) - 1)
        {
          mapScrollY = height - (mapImage.getHeight()) - 1;
        }
        if(mapScrollX < -1)
        {
          mapScrollX = -1;
        }
        // Upper limit: the image bottom, at height - mapScrollY, may rise at most above the footer
        // lines plus one pixel.
        if(mapScrollY > 1 + (descriptionLineCount * ((schedule.rowHeight) + 2)))
        {
          mapScrollY = 1 + (descriptionLineCount * ((schedule.rowHeight) + 2));
        }
      }
    }
    if(screen == 2)
    {
      // Each subject takes 3 * rowHeight pixels, and the entry above the selected one stays
      // visible. Example: rowHeight 10, selectedSubject 4 gives entry top 120; if 120 - 30 -
      // subjectScrollY < 0 the scroll becomes 90.
      if((selectedSubject) * ((schedule.rowHeight) * 3) - ((schedule.rowHeight) * 3) - subjectScrollY < 0)
      {
        subjectScrollY = (selectedSubject) * ((schedule.rowHeight) * 3) - ((schedule.rowHeight) * 3);
      }
      // Keeps the selected entry and the one after it inside the screen height.
      if((selectedSubject) * ((schedule.rowHeight) * 3) + ((schedule.rowHeight) * 3) * 2 - subjectScrollY > height)
      {
        subjectScrollY = selectedSubject * ((schedule.rowHeight) * 3) + ((schedule.rowHeight) * 3) * 2 - height;
      }
      // Does not scroll past the list end, leaving rowHeight + 3 pixels so the footer band does
      // not cover the last entry.
      if(subjectScrollY > (schedule.subjectCount) * ((schedule.rowHeight) * 3) - height + (schedule.rowHeight) + 3)
      {
        subjectScrollY = (schedule.subjectCount) * ((schedule.rowHeight) * 3) - height + (schedule.rowHeight) + 3;
      }
      // -1 keeps the red frame, drawn one pixel above the first entry, on screen.
      if(subjectScrollY < -1)
      {
        subjectScrollY = -1;
      }
    }
    // Same scrolling rules as the subject list, applied to the holiday list and entryScrollY.
    if(screen == 4)
    {
      if((selectedEntry) * ((schedule.rowHeight) * 3) - ((schedule.rowHeight) * 3) - entryScrollY < 0)
      {
        entryScrollY = (selectedEntry) * ((schedule.rowHeight) * 3) - ((schedule.rowHeight) * 3);
      }
      if((selectedEntry) * ((schedule.rowHeight) * 3) + ((schedule.rowHeight) * 3) * 2 - entryScrollY > height)
      {
        entryScrollY = (selectedEntry) * ((schedule.rowHeight) * 3) + ((schedule.rowHeight) * 3) * 2 - height;
      }
      if(entryScrollY > (schedule.holidayCount) * ((schedule.rowHeight) * 3) - height + (schedule.rowHeight) + 3)
      {
        entryScrollY = (schedule.holidayCount) * ((schedule.rowHeight) * 3) - height + (schedule.rowHeight) + 3;
      }
      if(entryScrollY < -1)
      {
        entryScrollY = -1;
      }
    }
  }

  /**
   * Switches to screen s and rebuilds its soft-key commands, then repaints. New Command objects
   * are made on every call, and commandAction compares by reference, so the fields must hold
   * exactly the objects that were added. Screen 0's set depends on tab, which is why keyPressed
   * calls setScreen(screen) after changing the tab.
   */
  public final void setScreen(int s)
  {
    // Every command is removed first. removeCommand ignores null and commands that are not on the
    // canvas, so this works whatever screen was shown before.
    removeCommand(openCommand);
    removeCommand(newSubjectCommand);
    removeCommand(editCommand);
    removeCommand(moveUpCommand);
    removeCommand(moveDownCommand);
    removeCommand(deleteCommand);
    removeCommand(backCommand);
    removeCommand(addSubjectCommand);
    removeCommand(editSubjectCommand);
    removeCommand(moveSubjectUpCommand);
    removeCommand(moveSubjectDownCommand);
    removeCommand(deleteSubjectCommand);
    removeCommand(extraCommand);
    removeCommand(addTeacherCommand);
    removeCommand(editTeacherCommand);
    removeCommand(moveTeacherUpCommand);
    removeCommand(moveTeacherDownCommand);
    removeCommand(deleteTeacherCommand);
    removeCommand(extraTeacherCommand);
    removeCommand(selectSubjectCommand);
    removeCommand(returnCommand);
    removeCommand(subjectListCommand);
    removeCommand(entriesCommand);
    removeCommand(newEntryCommand);
    removeCommand(editEntryCommand);
    removeCommand(infoCommand);
    removeCommand(holidaysCommand);
    removeCommand(exportCommand);
    removeCommand(generateCommand);
    removeCommand(printCommand);
    removeCommand(cancelCommand);
    removeCommand(addEntryCommand);
    removeCommand(editEntryItemCommand);
    removeCommand(removeEntryCommand);
    removeCommand(backEntryCommand);
    removeCommand(settingsCommand);

    // Screen 0, tab 0: add, edit, move and delete commands that act on the selected subject's
    // grades in commandAction.
    if(s == 0)
    {
      if(tab == 0)
      {
        addSubjectCommand = new Command(schedule.getText(7), Command.SCREEN, 1);
        editSubjectCommand = new Command(schedule.getText(8), Command.SCREEN, 2);
        moveSubjectUpCommand = new Command(schedule.getText(9), Command.SCREEN, 3);
        moveSubjectDownCommand = new Command(schedule.getText(10), Command.SCREEN, 4);
        deleteSubjectCommand = new Command(schedule.getText(11), Command.SCREEN, 5);
        extraCommand = new Command(schedule.getText(12), Command.SCREEN, 6);
        addCommand(addSubjectCommand);
        addCommand(editSubjectCommand);
        addCommand(moveSubjectUpCommand);
        addCommand(moveSubjectDownCommand);
        addCommand(deleteSubjectCommand);
      }
      // Tab 1 gets a single command that jumps to the selected lesson on the map.
      if(tab == 1)
      {
        selectSubjectCommand = new Command(schedule.getText(19), Command.SCREEN, 1);
        addCommand(selectSubjectCommand);
      }
      // Tab 2: add, edit, move and delete commands that act on the selected subject's exams.
      if(tab == 2)
      {
        addTeacherCommand = new Command(schedule.getText(13), Command.SCREEN, 1);
        editTeacherCommand = new Command(schedule.getText(14), Command.SCREEN, 2);
        moveTeacherUpCommand = new Command(schedule.getText(15), Command.SCREEN, 3);
        moveTeacherDownCommand = new Command(schedule.getText(16), Command.SCREEN, 4);
        deleteTeacherCommand = new Command(schedule.getText(17), Command.SCREEN, 5);
        extraTeacherCommand = new Command(schedule.getText(18), Command.SCREEN, 6);
        addCommand(addTeacherCommand);
        addCommand(editTeacherCommand);
        addCommand(moveTeacherUpCommand);
        addCommand(moveTeacherDownCommand);
        addCommand(deleteTeacherCommand);
      }
      // Added on every tab; leads back to returnScreen.
      returnCommand = new Command(schedule.getText(20), Command.BACK, 10);
      addCommand(returnCommand);
    }
    
    // Map screen: menu of views and forms, with settingsCommand given priority 50 so it sorts
    // after the others.
    if(s == 1)
    {
      subjectListCommand = new Command(schedule.getText(21), Command.SCREEN, 1);
      entriesCommand = new Command(schedule.getText(22), Command.SCREEN, 2);
      holidaysCommand = new Command(schedule.getText(23), Command.SCREEN, 3);
      generateCommand = new Command(schedule.getText(24), Command.SCREEN, 4);
      newEntryCommand = new Command(schedule.getText(25), Command.SCREEN, 5);
      editEntryCommand = new Command(schedule.getText(26), Command.SCREEN, 6);
      infoCommand = new Command(schedule.getText(27), Command.SCREEN, 7);
      exportCommand = new Command(schedule.getText(28), Command.SCREEN, 8);
      printCommand = new Command(schedule.getText(29), Command.SCREEN, 9);
      settingsCommand = new Command(schedule.getText(30), Command.SCREEN, 50);
      addCommand(subjectListCommand);
      addCommand(entriesCommand);
      addCommand(holidaysCommand);
      addCommand(generateCommand);
      addCommand(newEntryCommand);
      addCommand(editEntryCommand);
      addCommand(infoCommand);
      addCommand(exportCommand);
      addCommand(printCommand);
      addCommand(settingsCommand);
    }
    // Subject list: open, new, edit, reorder, delete and back to the map.
    if(s == 2)
    {
      openCommand = new Command(schedule.getText(0), Command.SCREEN, 1);
      newSubjectCommand = new Command(schedule.getText(1), Command.SCREEN, 2);
      editCommand = new Command(schedule.getText(2), Command.SCREEN, 3);
      moveUpCommand = new Command(schedule.getText(3), Command.SCREEN, 4);
      moveDownCommand = new Command(schedule.getText(4), Command.SCREEN, 5);
      deleteCommand = new Command(schedule.getText(5), Command.SCREEN, 6);
      backCommand = new Command(schedule.getText(6), Command.BACK, 7);
      addCommand(openCommand);
      addCommand(newSubjectCommand);
      addCommand(editCommand);
      addCommand(moveUpCommand);
      addCommand(moveDownCommand);
      addCommand(deleteCommand);
      addCommand(backCommand);
    }
    // Current-lesson screen: only a cancel command, which stops the background loop and returns to
    // the map.
    if(s == 3)
    {
      cancelCommand = new Command(schedule.getText(31), Command.BACK, 1);
      addCommand(cancelCommand);
    }
    // Holiday list: add, edit, remove and back to the map.
    if(s == 4)
    {
      addEntryCommand = new Command(schedule.getText(32), Command.SCREEN, 1);
      editEntryItemCommand = new Command(schedule.getText(33), Command.SCREEN, 2);
      removeEntryCommand = new Command(schedule.getText(34), Command.SCREEN, 3);
      backEntryCommand = new Command(schedule.getText(35), Command.BACK, 4);
      addCommand(addEntryCommand);
      addCommand(editEntryItemCommand);
      addCommand(removeEntryCommand);
      addCommand(backEntryCommand);
    }
    // The screen number is set after the commands are in place, and repaint then draws the new
    // screen.
    screen = s;
    repaint();
  } 

  /**
   * Registers the canvas as its own command listener and starts on screen -1, with no commands and
   * a blank white paint.
   */
  public ScheduleCanvas(Gardalix_2 s, Display d)
  {
    super();
    display = d;
    schedule = s;
    width = getWidth();
    height = getHeight();
    setCommandListener(this);
    setScreen(-1);
  }

  /**
   * Decides whether screen 0 must scroll to show a highlighted row at content position y, and
   * records that row in highlightY. Near the top (y < 50) the view returns to 0. Otherwise, when
   * the row is within 50 pixels of the top edge or closer than 50 to the bottom edge, scrollY
   * becomes y - width / 2. Example: width 120, height 200, scrollY 0 and y 180 give 180 > 150, so
   * scrollY becomes 120. needsRepaint ends true when the scroll may have moved or the highlighted
   * row changed.
   */
  public final void scrollToCursor(int y)
  {
    needsRepaint = true;
    if(y < 50)
    {
      scrollY = 0;
    }
    else
    {
      if(y - scrollY <= 50)
      {
        scrollY = y - width / 2;
      }
      else
      {
        if(y - scrollY > height - 50)
        {
          scrollY = y - width / 2;
        }
        else
        {
          needsRepaint = false;
        }
      }
    }
    if(y != highlightY)
    {
      highlightY = y;
      needsRepaint = true;
    }
  }

  /**
   * Paints the current screen from scratch: white background, then the font chosen by bigLetters,
   * then one branch per screen number. Screen -1 matches no branch and stays blank.
   */
  public final void paint(Graphics G)
  {
    G.setColor(255, 255, 255);
    G.fillRect(0, 0, width, height);
    if(schedule.bigLetters)
    {
      G.getFont();
      G.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
    }
    else
    {
      G.getFont();
      G.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    }

    // Detail view: title, then grades, lessons and exams, each as a wrapped comma list with a
    // count line. Lines are counted in y, drawn at y * rowHeight - scrollY, and each sits on a
    // tile drawn one pixel higher.
    if(screen == 0)
    {
      // Cleared here so that only scrollToCursor calls made during this paint can ask for the
      // extra repaint at the end.
      needsRepaint = false;
      int x = 0;
      int y = 0;
      drawTiled(headerImage, ((y * (schedule.rowHeight)) - scrollY) - 1, G);
      G.setColor(0, 0, 255);
      G.drawString(schedule.subjects[selectedSubject].title, (width) / 2, (y * (schedule.rowHeight)) - scrollY, Graphics.HCENTER | Graphics.TOP);
      y++;
      x = 2;
      drawTiled(headerImage, ((y * (schedule.rowHeight)) - scrollY) - 1, G);
      G.setColor(0, 0, 255);
      G.drawString(schedule.getText(43), 2, (y * (schedule.rowHeight)) - scrollY, Graphics.LEFT | Graphics.TOP);
      y++;
      drawTiled(rowImage, ((y * (schedule.rowHeight)) - scrollY) - 1, G);
      // Wraps before an item when the item plus ", " would pass width - 2, starting the next line
      // at x = 2 on a fresh row tile.
      for(int a = 0; a < schedule.subjects[selectedSubject].gradeCount; a++)
      {
        if(x + G.getFont().stringWidth(new StringBuffer(String.valueOf(schedule.subjects[selectedSubject].grades[a].format())).append(", ").toString()) > (width) - 2)
        {
          y++;
          drawTiled(rowImage, ((y * (schedule.rowHeight)) - scrollY) - 1, G);
          x = 2;
        }
        // The item under the active tab's cursor is drawn red, and scrollToCursor is told its line
        // so the view can follow it.
        if((tab == 0) && (lessonIndex == a))
        {
          G.setColor(255, 0, 0);
          scrollToCursor(y * (schedule.rowHeight));
        }
        else
        {
          G.setColor(0, 0, 0);
        }
        G.drawString(schedule.subjects[selectedSubject].grades[a].format(), x, (y * (schedule.rowHeight)) - scrollY, Graphics.LEFT | Graphics.TOP);
        x += G.getFont().stringWidth(schedule.subjects[selectedSubject].grades[a].format());
        G.setColor(0, 0, 0);
        // The separator is drawn only between items, but its width is added after every item, the
        // last one included.
        if(a < (schedule.subjects[selectedSubject].gradeCount) - 1)
        {
          G.drawString(", ", x, (y * (schedule.rowHeight)) - scrollY, Graphics.LEFT | Graphics.TOP);
        }
        x += G.getFont().stringWidth(", ");
      }

      // An empty list shows a placeholder text; on the active tab that placeholder counts as the
      // cursor line.
      if(schedule.subjects[selectedSubject].gradeCount == 0)
      {
        if(tab == 0)
        {
          G.setColor(255, 0, 0);
          scrollToCursor(y * (schedule.rowHeight));
        }
        else
        {
          G.setColor(0, 0, 0);
        }
        G.drawString(schedule.getText(44), x, (y * (schedule.rowHeight)) - scrollY, Graphics.LEFT | Graphics.TOP);
      }

      y++;
      drawTiled(rowImage, ((y * (schedule.rowHeight)) - scrollY) - 1, G);
      G.setColor(255, 255, 100);
      G.drawString(new StringBuffer(String.valueOf(schedule.getText(45))).append(" ").append(schedule.subjects[selectedSubject].gradeCount).toString(), 2, (y * (schedule.rowHeight)) - scrollY, Graphics.LEFT | Graphics.TOP);

      y++;
      drawTiled(rowImage, ((y * (schedule.rowHeight)) - scrollY) - 1, G);
      // Count line in yellow, then the subject's average on the next line.
      G.drawString(new StringBuffer(String.valueOf(schedule.getText(46))).append(" ").append(schedule.subjects[selectedSubject].average()).toString(), 2, (y * (schedule.rowHeight)) - scrollY, Graphics.LEFT | Graphics.TOP);

      // Two steps leave one blank line before the next section header.
      y++;
      y++;
      drawTiled(headerImage, ((y * (schedule.rowHeight)) - scrollY) - 1, G);
      G.setColor(0, 0, 255);
      G.drawString(schedule.getText(47), 2, (y * (schedule.rowHeight)) - scrollY, Graphics.LEFT | Graphics.TOP);

      y++;
      x = 2;
      drawTiled(rowImage, ((y * (schedule.rowHeight)) - scrollY) - 1, G);
      // Lessons use the same wrap-and-highlight loop, driven by teacherIndex on tab 1.
      for(int a = 0; a < schedule.subjects[selectedSubject].lessonCount; a++)
      {
        if(x + G.getFont().stringWidth(new StringBuffer(String.valueOf(schedule.subjects[selectedSubject].lessons[a].toLabel())).append(", ").toString()) > (width) - 2)
        {
          y++;
          drawTiled(rowImage, ((y * (schedule.rowHeight)) - scrollY) - 1, G);
          x = 2;
        }
        if((tab == 1) && (teacherIndex == a))
        {
          G.setColor(255, 0, 0);
          scrollToCursor(y * (schedule.rowHeight));
        }
        else
        {
          G.setColor(0, 0, 0);
        }
        G.drawString(schedule.subjects[selectedSubject].lessons[a].toLabel(), x, (y * (schedule.rowHeight)) - scrollY, Graphics.LEFT | Graphics.TOP);
        x += G.getFont().stringWidth(schedule.subjects[selectedSubject].lessons[a].toLabel());
        G.setColor(0, 0, 0);
        if(a < (schedule.subjects[selectedSubject].lessonCount) - 1)
        {
          G.drawString(", ", x, (y * (schedule.rowHeight)) - scrollY, Graphics.LEFT | Graphics.TOP);
        }
        x += G.getFont().stringWidth(", ");
      }

      if(schedule.subjects[selectedSubject].lessonCount == 0)
      {
        if(tab == 1)
        {
          G.setColor(255, 0, 0);
          scrollToCursor(y * (schedule.rowHeight));
        }
        else
        {
          G.setColor(0, 0, 0);
        }
        G.drawString(schedule.getText(48), x, (y * (schedule.rowHeight)) - scrollY, Graphics.LEFT | Graphics.TOP);
      }

      y++;
      drawTiled(rowImage, ((y * (schedule.rowHeight)) - scrollY) - 1, G);
      G.setColor(255, 255, 100);
      G.drawString(new StringBuffer(String.valueOf(schedule.getText(49))).append(" ").append(schedule.subjects[selectedSubject].lessonCount).toString(), 2, (y * (schedule.rowHeight)) - scrollY, Graphics.LEFT | Graphics.TOP);

      y++;
      y++;
      drawTiled(headerImage, ((y * (schedule.rowHeight)) - scrollY) - 1, G);
      G.setColor(0, 0, 255);
      G.drawString(schedule.getText(50), 2, (y * (schedule.rowHeight)) - scrollY, Graphics.LEFT | Graphics.TOP);

      // Exams use the same loop again, driven by roomIndex on tab 2.
      y++;
      drawTiled(rowImage, ((y * (schedule.rowHeight)) - scrollY) - 1, G);
      x = 2;
      for(int a = 0; a < schedule.subjects[selectedSubject].examCount; a++)
      {
        if(x + G.getFont().stringWidth(new StringBuffer(String.valueOf(schedule.subjects[selectedSubject].exams[a].title)).append(", ").toString()) > (width) - 2)
        {
          y++;
          drawTiled(rowImage, ((y * (schedule.rowHeight)) - scrollY) - 1, G);
          x = 2;
        }
        if((tab == 2) && (roomIndex == a))
        {
          G.setColor(255, 0, 0);
          scrollToCursor(y * (schedule.rowHeight));
        }
        else
        {
          G.setColor(0, 0, 0);
        }
        G.drawString(schedule.subjects[selectedSubject].exams[a].title, x, (y * (schedule.rowHeight)) - scrollY, Graphics.LEFT | Graphics.TOP);
        x += G.getFont().stringWidth(schedule.subjects[selectedSubject].exams[a].title);
        G.setColor(0, 0, 0);
        if(a < (schedule.subjects[selectedSubject].examCount) - 1)
        {
          G.drawString(", ", x, (y * (schedule.rowHeight)) - scrollY, Graphics.LEFT | Graphics.TOP);
        }
        x += G.getFont().stringWidth(", ");
      }
      if(schedule.subjects[selectedSubject].examCount == 0)
      {
        if(tab == 2)
        {
          G.setColor(255, 0, 0);
          scrollToCursor(y * (schedule.rowHeight));
        }
        else
        {
          G.setColor(0, 0, 0);
        }
        G.drawString(schedule.getText(51), x, (y * (schedule.rowHeight)) - scrollY, Graphics.LEFT | Graphics.TOP);
      }

      y++;
      drawTiled(rowImage, ((y * (schedule.rowHeight)) - scrollY) - 1, G);
      G.setColor(255, 255, 100);
      G.drawString(new StringBuffer(String.valueOf(schedule.getText(52))).append(" ").append(schedule.subjects[selectedSubject].examCount).toString(), 2, (y * (schedule.rowHeight)) - scrollY, Graphics.LEFT | Graphics.TOP);

      G.setColor(255, 0, 0);
      // The frame uses highlightY as left by the scrollToCursor calls above, so it marks the line
      // of the current cursor.
      G.drawRect(0, (highlightY - scrollY) - 1, (width) - 1, schedule.rowHeight);

      // Footer for the grades tab: the grade's formatted date in a band at the right of the
      // second-to-last line, and its label, if any, on the last line. lessonIndex must be a valid
      // grade index here.
      if((tab == 0) && (schedule.subjects[selectedSubject].gradeCount > 0))
      {
        G.setColor(200, 200, 200);
        // drawTiledFrom starts the band at the text's left edge and tiles it to the right edge, so
        // it is only as wide as the date.
        drawTiledFrom(footerImage, (width) - 2 - G.getFont().stringWidth(schedule.formatDate(schedule.subjects[selectedSubject].grades[lessonIndex].timestamp)), (height) - (schedule.rowHeight * 2) - 4, G);
        G.setColor(0, 0, 0);
        G.drawString(schedule.formatDate(schedule.subjects[selectedSubject].grades[lessonIndex].timestamp), (width) - 1, (height) - (schedule.rowHeight * 2) - 2, Graphics.RIGHT | Graphics.TOP);
        if(!(schedule.subjects[selectedSubject].grades[lessonIndex].label.equals("")))
        {
          G.setColor(200, 200, 200);
          drawTiled(footerImage, (height) - (schedule.rowHeight) - 2, G);
          G.setColor(0, 0, 0);
          G.drawString(schedule.subjects[selectedSubject].grades[lessonIndex].label, 2, (height) - (schedule.rowHeight), Graphics.LEFT | Graphics.TOP);
        }
      }
      // Footer for the lessons tab: the selected lesson's text, only when it is non-empty.
      if((tab == 1) && (schedule.subjects[selectedSubject].lessonCount > 0) && (!(schedule.subjects[selectedSubject].lessons[teacherIndex].text.equals(""))))
      {
        G.setColor(200, 200, 200);
        drawTiled(footerImage, (height) - (schedule.rowHeight) - 2, G);
        G.setColor(0, 0, 0);
        G.drawString(schedule.subjects[selectedSubject].lessons[teacherIndex].text, 2, (height) - (schedule.rowHeight), Graphics.LEFT | Graphics.TOP);
      }
      // Footer for the exams tab: the exam's date text, right-aligned, above its note.
      if((tab == 2) && (schedule.subjects[selectedSubject].examCount > 0))
      {
        G.setColor(200, 200, 200);
        drawTiledFrom(footerImage, (width) - 2 - G.getFont().stringWidth(schedule.subjects[selectedSubject].exams[roomIndex].dateText()), (height) - (schedule.rowHeight * 2) - 4, G);
        G.setColor(0, 0, 0);
        G.drawString(schedule.subjects[selectedSubject].exams[roomIndex].dateText(), (width) - 1, (height) - (schedule.rowHeight * 2) - 2, Graphics.RIGHT | Graphics.TOP);
        G.setColor(200, 200, 200);
        drawTiled(footerImage, (height) - (schedule.rowHeight) - 2, G);
        G.setColor(0, 0, 0);
        G.drawString(schedule.subjects[selectedSubject].exams[roomIndex].note, 2, (height) - (schedule.rowHeight), Graphics.LEFT | Graphics.TOP);
      }

      // A second pass is needed because rows above the cursor were already drawn with the old
      // scroll by the time scrollToCursor changed it.
      if(needsRepaint)
      {
        repaint();
      }
    }

    // Map view: the prebuilt image shifted by the scroll, a red frame around the cursor cell, and
    // up to two footer lines about the cell.
    if(screen == 1)
    {
      // Scroll is corrected before drawing so the cursor cell is in view on this frame.
      clampScroll();
      int x = 0;
      int y = 0;
      if(!(schedule.changeRowsColumns))
      {
        x = columnOffsets[selectedColumn + 1];
        y = rowOffsets[selectedRow + 1];
      }
      else
      {
        x = rowOffsets[selectedRow + 1];
        y = columnOffsets[selectedColumn + 1];
      }
      // Rotated: the image bottom is aligned to the screen bottom minus mapScrollY. The frame's x
      // comes from the day coordinate times rowHeight, its y is measured upwards from the bottom,
      // and it is rowHeight wide and columnWidth tall.
      if((schedule.rotateTimetable) && (!(System.getProperty("microedition.profiles").equals("MIDP-1.0"))))
      {
        System.out.println(new StringBuffer(String.valueOf(mapScrollX)).append(" ").append(mapScrollY).toString());
        G.drawImage(mapImage, -mapScrollX, height - (mapImage.getHeight()) - mapScrollY, 20);
        G.setColor(255, 0, 0);
        G.drawRect(y * (schedule.rowHeight) - mapScrollX - 1, height - (x * (schedule.columnWidth)) - (schedule.columnWidth) - mapScrollY - 1, (schedule.rowHeight) + 1, (schedule.columnWidth) + 1);
      }
      else
      {
        // Unrotated: the image is drawn at minus the scroll, and the frame sits one pixel outside
        // the cell on every side.
        G.drawImage(mapImage, -mapScrollX, -mapScrollY, 20);    
        G.setColor(255, 0, 0);
        G.drawRect(x * (schedule.columnWidth) - mapScrollX - 1, y * (schedule.rowHeight) - mapScrollY - 1, (schedule.columnWidth) + 1, (schedule.rowHeight) + 1);
      }

      // On the header line the footer shows the start and end time of the selected period.
      if(selectedRow == -1)
      {
        G.setColor(200, 200, 200);
        drawTiled(footerImage, (height) - (schedule.rowHeight) - 2, G);
        G.setColor(0, 0, 0);
        G.drawString(new StringBuffer(String.valueOf(schedule.formatTime(schedule.lessonStarts[selectedColumn]))).append(" - ").append(schedule.formatTime(schedule.lessonEnds[selectedColumn])).toString(), 2, (height) - (schedule.rowHeight), Graphics.LEFT | Graphics.TOP);
      }
      else
      {
        // On a day, the subject title goes on the bottom line when the slot is filled and has a
        // title, and the slot description goes on the line above when it is non-empty.
        if((schedule.positionSubjects[selectedRow][selectedColumn] > -1) && (!(schedule.subjects[schedule.positionSubjects[selectedRow][selectedColumn]].title.equals(""))))
        {
          G.setColor(200, 200, 200);
          drawTiled(footerImage, (height) - (schedule.rowHeight) - 2, G);
          G.setColor(0, 0, 0);
          G.drawString(schedule.subjects[schedule.positionSubjects[selectedRow][selectedColumn]].title, 2, (height) - (schedule.rowHeight), Graphics.LEFT | Graphics.TOP);
        }
        if(!(schedule.positionDescriptions[selectedRow][selectedColumn].equals("")))
        {
          G.setColor(200, 200, 200);
          drawTiled(footerImage, (height) - (schedule.rowHeight * 2) - 4, G);
          G.setColor(0, 0, 0);
          G.drawString(schedule.positionDescriptions[selectedRow][selectedColumn], 2, (height) - (schedule.rowHeight * 2) - 2, Graphics.LEFT | Graphics.TOP);
        }
      }
    }

    if(screen == 2)
    {
      // Subject list: one three-line entry per subject, the selected one on the highlighted tile.
      clampScroll();
      for(int a = 0; a < schedule.subjectCount; a++)
      {
        if(a == selectedSubject)
        {
          drawTiled(selectedItemImage, (a * ((schedule.rowHeight) * 3)) - subjectScrollY, G);
        }
        else
        {
          drawTiled(itemImage, (a * ((schedule.rowHeight) * 3)) - subjectScrollY, G);
        }
        G.setColor(0, 0, 255);
        G.drawString(schedule.subjects[a].title, 2, (a * ((schedule.rowHeight) * 3)) - subjectScrollY + 1, Graphics.LEFT | Graphics.TOP);
        // Counts of zero are drawn grey, others black; the third line has lessons on the left and
        // exams right-aligned.
        if(schedule.subjects[a].gradeCount > 0)
        {
          G.setColor(0, 0, 0);
        }
        else
        {
          G.setColor(100, 100, 100);
        }
        G.drawString(new StringBuffer(String.valueOf(schedule.getText(53))).append(" ").append(schedule.subjects[a].gradeCount).append(" (").append(schedule.subjects[a].average()).append(")").toString(), 2, (a * ((schedule.rowHeight) * 3)) - subjectScrollY + (schedule.rowHeight) + 1, Graphics.LEFT | Graphics.TOP);
        if(schedule.subjects[a].lessonCount > 0)
        {
          G.setColor(0, 0, 0);
        }
        else
        {
          G.setColor(100, 100, 100);
        }
        G.drawString(new StringBuffer(String.valueOf(schedule.getText(54))).append(" ").append(schedule.subjects[a].lessonCount).toString(), 2, (a * ((schedule.rowHeight) * 3)) - subjectScrollY + (schedule.rowHeight * 2) + 1, Graphics.LEFT | Graphics.TOP);
        if(schedule.subjects[a].examCount > 0)
        {
          G.setColor(0, 0, 0);
        }
        else
        {
          G.setColor(100, 100, 100);
        }
        G.drawString(new StringBuffer(String.valueOf(schedule.getText(55))).append(" ").append(schedule.subjects[a].examCount).toString(), (width) - 2, (a * ((schedule.rowHeight) * 3)) - subjectScrollY + (schedule.rowHeight * 2) + 1, Graphics.RIGHT | Graphics.TOP);
      }
      G.setColor(255, 0, 0);
      // The red frame is drawn only when there is something to select; an empty list shows a
      // placeholder text at the top instead.
      if(schedule.subjectCount > 0)
      {
        G.drawRect(0, (selectedSubject * ((schedule.rowHeight) * 3)) - subjectScrollY - 1, (width) - 1, ((schedule.rowHeight) * 3) + 1);
      }
      if(schedule.subjectCount == 0)
      {
        G.setColor(0, 0, 0);
        G.drawString(schedule.getText(56), 2, 2, Graphics.LEFT | Graphics.TOP);
      }
      // The selected subject's footer text, when non-empty, goes in the band at the bottom.
      if((schedule.subjectCount > 0) && (!(schedule.subjects[selectedSubject].footer.equals(""))))
      {
        G.setColor(200, 200, 200);
        drawTiled(footerImage, (height) - (schedule.rowHeight) - 2, G);
        G.setColor(0, 0, 0);
        G.drawString(schedule.subjects[selectedSubject].footer, 2, (height) - (schedule.rowHeight), Graphics.LEFT | Graphics.TOP);
      }
    }

    // Current-lesson view, white on black in the large font, at fixed pixel positions rather than
    // rowHeight steps.
    if(screen == 3)
    {
      G.getFont();
      G.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE));
      // Refreshes currentLessonText, the elapsed and remaining times and their texts before they
      // are read below.
      schedule.computeCurrentLesson();
      G.setColor(0, 0, 0);
      G.fillRect(0, 0, width, height);
      G.setColor(255, 255, 255);
      if(!(schedule.currentLessonText.equals("")))
      {
        G.drawString(schedule.currentLessonText, 5, 2, Graphics.LEFT | Graphics.TOP);
        G.drawRect(5, 27, (width) - 10, 10);
        // Bar fill = elapsed * (width - 10) / (elapsed + remaining). For example elapsed 15,
        // remaining 30 and width 130 give 15 * 120 / 45 = 40 pixels. The StringBuffer and parseInt
        // round trip returns the same integer.
        G.fillRect(5, 27, Integer.parseInt(new StringBuffer().append((schedule.elapsedInLesson) * ((width) - 10) / ((schedule.elapsedInLesson) + (schedule.timeToLessonEnd))).toString()), 10);
        // Right-aligned by hand: x is the right margin minus the text width.
        G.drawString(schedule.timeToLessonEndText, (width) - 5 - G.getFont().stringWidth(schedule.timeToLessonEndText), 39, Graphics.LEFT | Graphics.TOP);
      }
      // Current time, always shown, 25 pixels above the bottom.
      G.drawString(new StringBuffer(String.valueOf(schedule.getText(57))).append(" ").append(schedule.currentTimeText).toString(), 5, (height) - 25, Graphics.LEFT | Graphics.TOP);
    }

    // Holiday list: three-line entries like the subject list, showing name, start-end dates and,
    // right-aligned, daysLeft when it is positive.
    if(screen == 4)
    {
      clampScroll();
      for(int a = 0; a < schedule.holidayCount; a++)
      {
        if(a == selectedEntry)
        {
          drawTiled(selectedItemImage, (a * ((schedule.rowHeight) * 3)) - entryScrollY, G);
        }
        else
        {
          drawTiled(itemImage, (a * ((schedule.rowHeight) * 3)) - entryScrollY, G);
        }
        G.setColor(0, 0, 255);
        G.drawString(schedule.holidays[a].name, 2, (a * ((schedule.rowHeight) * 3)) - entryScrollY + 1, Graphics.LEFT | Graphics.TOP);
        G.setColor(0, 0, 0);
        G.drawString(new StringBuffer(String.valueOf(schedule.formatDate(schedule.holidays[a].start))).append("-").append(schedule.formatDate(schedule.holidays[a].end)).toString(), 2, (a * ((schedule.rowHeight) * 3)) + (schedule.rowHeight) - entryScrollY + 1, Graphics.LEFT | Graphics.TOP);
        G.setColor(0, 0, 0);
        if(schedule.holidays[a].daysLeft() > 0)
        {
          G.drawString(new StringBuffer().append(schedule.holidays[a].daysLeft()).toString(), (width) - 2, (a * ((schedule.rowHeight) * 3)) + (schedule.rowHeight) - entryScrollY + 1, Graphics.RIGHT | Graphics.TOP);
        }
      }
      G.setColor(255, 0, 0);
      // Frame and footer appear only when the list has entries; otherwise a placeholder text is
      // drawn at the top.
      if(schedule.holidayCount > 0)
      {
        G.drawRect(0, (selectedEntry * ((schedule.rowHeight) * 3)) - entryScrollY - 1, (width) - 1, ((schedule.rowHeight) * 3) + 1);
      }
      if(schedule.holidayCount > 0)
      {
        // start and end are in milliseconds; an end 2 days after the start gives 2 + 1 = 3.
        G.setColor(200, 200, 200);
        drawTiled(footerImage, (height) - (schedule.rowHeight) - 2, G);
        G.setColor(0, 0, 0);
        // length of the holiday in days, both ends included
        G.drawString(new StringBuffer(String.valueOf(schedule.getText(58))).append(((schedule.holidays[selectedEntry].end) - (schedule.holidays[selectedEntry].start)) / 1000 / 60 / 60 / 24 + 1).toString(), 2, (height) - (schedule.rowHeight), Graphics.LEFT | Graphics.TOP);
      }
      if(schedule.holidayCount == 0)
      {
        G.setColor(0, 0, 0);
        G.drawString(schedule.getText(59), 2, 2, Graphics.LEFT | Graphics.TOP);
      }
    }
  }

  /**
   * Tiles the image across the full width at height y. width / tileWidth + 1 copies cover a
   * partial last tile: width 176 and a 40-pixel tile give 5 copies reaching 200. Anchor 20 is TOP
   * | LEFT.
   */
  public final void drawTiled(Image Image, int y, Graphics G)
  {
    for(int x = 0; x <= (width) / (Image.getWidth()); x++)
    {
      G.drawImage(Image, x * (Image.getWidth()), y, 20);
    }
  }

  /**
   * Same tiling, but starting at xx and covering only from there to the right edge.
   */
  public final void drawTiledFrom(Image Image, int xx, int y, Graphics G)
  {
    for(int x = 0; x <= ((width) - xx) / (Image.getWidth()); x++)
    {
      G.drawImage(Image, xx + x * (Image.getWidth()), y, 20);
    }
  }

  /**
   * Handles every soft-key command, and also the key presses that keyPressed forwards here.
   * pendingMessage is cleared first. At most one branch matches, because each command is a
   * distinct object. The handler may edit the shared lists and save, show a form, or change
   * screen. Whatever matched, a new DelayedStarter thread is started on the schedule at the end.
   */
  public final void commandAction(Command c, Displayable s)
  {
    schedule.pendingMessage = "";
    if(c == addSubjectCommand)
    {
      // The adding flag is set before the form is built, so the same form is built for adding here
      // and for editing in the next branch.
      schedule.addingPosition = true;
      schedule.buildPositionForm();
      display.setCurrent(schedule.positionForm);
    }
    else if(c == editSubjectCommand)
    {
      // Editing and moving act only when the list has an item under the cursor.
      if(schedule.subjects[selectedSubject].gradeCount > 0)
      {
        schedule.addingPosition = false;
        schedule.buildPositionForm();
        display.setCurrent(schedule.positionForm);
      }
    }
    else if(c == moveSubjectUpCommand)
    {
      // Swaps the grade under the cursor with the previous one and moves the cursor with it, so
      // the same grade stays selected; the change is then saved.
      if((schedule.subjects[selectedSubject].gradeCount > 0) && (lessonIndex > 0))
      {
        Grade placeholder = schedule.subjects[selectedSubject].grades[lessonIndex];
        schedule.subjects[selectedSubject].grades[lessonIndex] = schedule.subjects[selectedSubject].grades[lessonIndex - 1];
        schedule.subjects[selectedSubject].grades[lessonIndex - 1] = placeholder;
        lessonIndex--;
        schedule.saveToRecordStore();
        repaint();
      }
    }
    else if(c == moveSubjectDownCommand)
    {
      if((schedule.subjects[selectedSubject].gradeCount > 0) && (lessonIndex < schedule.subjects[selectedSubject].gradeCount - 1))
      {
        Grade placeholder = schedule.subjects[selectedSubject].grades[lessonIndex];
        schedule.subjects[selectedSubject].grades[lessonIndex] = schedule.subjects[selectedSubject].grades[lessonIndex + 1];
        schedule.subjects[selectedSubject].grades[lessonIndex + 1] = placeholder;
        lessonIndex++;
        schedule.saveToRecordStore();
        repaint();
      }
    }
    else if(c == deleteSubjectCommand)
    {
      if(schedule.subjects[selectedSubject].gradeCount > 0)
      {
        // Deleting shifts later grades down one place over the removed one.
        for(int a = lessonIndex; a < schedule.subjects[selectedSubject].gradeCount; a++)
        {
          schedule.subjects[selectedSubject].grades[a] = schedule.subjects[selectedSubject].grades[a + 1];
        }
        schedule.subjects[selectedSubject].gradeCount--;
        // When the last item was removed, the cursor steps back onto the new last item; an emptied
        // list leaves it at -1.
        if(lessonIndex > (schedule.subjects[selectedSubject].gradeCount) - 1)
        {
          lessonIndex--;
        }
        schedule.saveToRecordStore();
        repaint();
      }
    }
    // The exam commands mirror the grade commands above, with roomIndex as the cursor.
    if(c == addTeacherCommand)
    {
      schedule.addingMark = true;
      schedule.buildMarkForm();
      display.setCurrent(schedule.markForm);
    }
    else if(c == editTeacherCommand)
    {
      if(schedule.subjects[selectedSubject].examCount > 0)
      {
        schedule.addingMark = false;
        schedule.buildMarkForm();
        display.setCurrent(schedule.markForm);
      }
    }
    else if(c == moveTeacherUpCommand)
    {
      if((schedule.subjects[selectedSubject].examCount > 0) && (roomIndex > 0))
      {
        Exam placeholder = schedule.subjects[selectedSubject].exams[roomIndex];
        schedule.subjects[selectedSubject].exams[roomIndex] = schedule.subjects[selectedSubject].exams[roomIndex - 1];
        schedule.subjects[selectedSubject].exams[roomIndex - 1] = placeholder;
        roomIndex--;
        schedule.saveToRecordStore();
        repaint();
      }
    }
    else if(c == moveTeacherDownCommand)
    {
      if((schedule.subjects[selectedSubject].examCount > 0) && (roomIndex < schedule.subjects[selectedSubject].examCount - 1))
      {
        Exam placeholder = schedule.subjects[selectedSubject].exams[roomIndex];
        schedule.subjects[selectedSubject].exams[roomIndex] = schedule.subjects[selectedSubject].exams[roomIndex + 1];
        schedule.subjects[selectedSubject].exams[roomIndex + 1] = placeholder;
        roomIndex++;
        schedule.saveToRecordStore();
        repaint();
      }
    }
    else if(c == deleteTeacherCommand)
    {
      if(schedule.subjects[selectedSubject].examCount > 0)
      {
        for(int a = roomIndex; a < schedule.subjects[selectedSubject].examCount; a++)
        {
          schedule.subjects[selectedSubject].exams[a] = schedule.subjects[selectedSubject].exams[a + 1];
        }
        schedule.subjects[selectedSubject].examCount--;
        if(roomIndex > (schedule.subjects[selectedSubject].examCount) - 1)
        {
          roomIndex--;
        }
        schedule.saveToRecordStore();
        repaint();
      }
    }
    if(c == selectSubjectCommand)
    {
      // Positions are rebuilt before the map is shown. The map cursor then jumps to the selected
      // lesson's period and dayIndex; with no lessons it stays where it was.
      schedule.rebuildPositions();
      if(schedule.subjects[selectedSubject].lessonCount > 0)
      {
        selectedColumn = schedule.subjects[selectedSubject].lessons[teacherIndex].period;
        selectedRow = schedule.subjects[selectedSubject].lessons[teacherIndex].dayIndex;
      }
      setScreen(1);
    }
    if(c == returnCommand)
    {
      setScreen(returnScreen);
    }
    if(c == subjectListCommand)
    {
      // Needs a day line and an occupied slot. It opens the detail view of the slot's subject on
      // the lessons tab, with the grade cursor on the last grade.
      if((selectedRow > -1) && (schedule.positionSubjects[selectedRow][selectedColumn] != -1))
      {
        selectedSubject = schedule.positionSubjects[selectedRow][selectedColumn];
        tab = 1;
        lessonIndex = (schedule.subjects[selectedSubject].gradeCount) - 1;
        teacherIndex = 0;
        roomIndex = 0;
        // Puts the lesson cursor on the lesson placed in this very cell, falling back to 0 when
        // none matches.
        for(int b = 0; b < schedule.subjects[selectedSubject].lessonCount; b++)
        {
          if((schedule.subjects[selectedSubject].lessons[b].dayIndex == selectedRow) && (schedule.subjects[selectedSubject].lessons[b].period == selectedColumn))
          {
            teacherIndex = b;
            break;
          }
        }
        // The detail view's back command will return to the map.
        returnScreen = 1;
        setScreen(0);
      }
    }
    // The subject list always opens on the first subject.
    if(c == entriesCommand)
    {
      selectedSubject = 0;
      setScreen(2);
    }
    // New and edit entries need a real day line; editing also needs an occupied slot, otherwise
    // only the text id 60 message is stored in pendingMessage.
    if(c == newEntryCommand)
    {
      if(selectedRow > -1)
      {
        schedule.newEntry();
        display.setCurrent(schedule.entryForm);
      }
    }
    if(c == editEntryCommand)
    {
      if(selectedRow > -1)
      {
        if(schedule.positionSubjects[selectedRow][selectedColumn] > -1)
        {
          schedule.editEntry();
          display.setCurrent(schedule.editEntryForm);
        }
        else
        {
          schedule.pendingMessage = schedule.getText(60);
        }
      }
    }
    if(c == infoCommand)
    {
      schedule.buildLessonTimesForm();
      display.setCurrent(schedule.lessonTimesForm);
    }
    // The background loop is started before switching to screen 3, which paints from the values
    // computeCurrentLesson produces.
    if(c == generateCommand)
    {
      loader = new RepaintLoop(this, schedule);
      loaderThread = new Thread(loader);
      loaderThread.start();
      setScreen(3);
    }
    if(c == exportCommand)
    {
      schedule.buildSettingsForm();
      display.setCurrent(schedule.settingsForm);
    }
    if(c == printCommand)
    {
      schedule.buildAboutForm();
      display.setCurrent(schedule.aboutForm);
    }
    if(c == settingsCommand)
    {
      schedule.applySettings();
    }

    if(c == newSubjectCommand)
    {
      schedule.addingSubject = true;
      schedule.buildSubjectForm();
      display.setCurrent(schedule.subjectForm);
    }
    else if(c == editCommand)
    {
      if(schedule.subjectCount > 0)
      {
        schedule.addingSubject = false;
        schedule.buildSubjectForm();
        display.setCurrent(schedule.subjectForm);
      }
    }
    else if(c == moveUpCommand)
    {
      // Reorders whole subjects and keeps the moved one selected. setScreen(screen) re-adds the
      // list commands and repaints.
      if((schedule.subjectCount > 0) && (selectedSubject > 0))
      {
        ScheduleItemPlaceholder placeholder = null;
        placeholder = schedule.subjects[selectedSubject];
        schedule.subjects[selectedSubject] = schedule.subjects[selectedSubject - 1];
        schedule.subjects[selectedSubject - 1] = placeholder;
        selectedSubject--;
        schedule.saveToRecordStore();
        setScreen(screen);
      }
    }
    else if(c == moveDownCommand)
    {
      if((schedule.subjectCount > 0) && (selectedSubject < schedule.subjectCount - 1))
      {
        ScheduleItemPlaceholder placeholder = null;
        placeholder = schedule.subjects[selectedSubject];
        schedule.subjects[selectedSubject] = schedule.subjects[selectedSubject + 1];
        schedule.subjects[selectedSubject + 1] = placeholder;
        selectedSubject++;
        schedule.saveToRecordStore();
        setScreen(screen);
      }
    }
    else if(c == deleteCommand)
    {
      // Shifts later subjects down one place; the selection then steps back when it was on the
      // last subject.
      if(schedule.subjectCount > 0)
      {
        for(int a = selectedSubject; a < schedule.subjectCount - 1; a++)
        {
          schedule.subjects[a] = schedule.subjects[a + 1];
        }
        schedule.subjectCount--;
        if(selectedSubject > (schedule.subjectCount) - 1)
        {
          selectedSubject--;
        }
        schedule.saveToRecordStore();
        setScreen(screen);
      }
    }
    else if(c == backCommand)
    {
      // Positions are rebuilt on the way back, since subjects may have been reordered or deleted.
      schedule.rebuildPositions();
      setScreen(1);
    }
    else if(c == openCommand)
    {
      // Opens the detail view of the selected subject with the grade cursor on its last grade and
      // the other two cursors at 0; the current tab is kept.
      if(schedule.subjectCount > 0)
      {
        lessonIndex = (schedule.subjects[selectedSubject].gradeCount) - 1;
        teacherIndex = 0;
        roomIndex = 0;
        returnScreen = 2;
        setScreen(0);
      }
    }
    else if(c == holidaysCommand)
    {
      // The holiday list opens on the first holiday that selectFirstAvailableEntry picks.
      selectFirstAvailableEntry();
      setScreen(4);
    }
    else if(c == cancelCommand)
    {
      // Only screen 3 offers this command, and that screen is reached through generateCommand,
      // which sets loader.
      loader.stopped = true;
      loaderThread = null;
      loader = null;
      setScreen(1);
    }   
    else if(c == addEntryCommand)
    {
      schedule.addingHoliday = true;
      schedule.buildHolidayForm();
      display.setCurrent(schedule.holidayForm);
    }
    else if(c == editEntryItemCommand)
    {
      if(schedule.holidayCount > 0)
      {
        schedule.addingHoliday = false;
        schedule.buildHolidayForm();
        display.setCurrent(schedule.holidayForm);
      }
    }
    else if(c == removeEntryCommand)
    {
      // Removes the selected holiday by shifting later ones down, then keeps the selection inside
      // the shortened list.
      if(schedule.holidayCount > 0)
      {
        for(int a = selectedEntry; a < schedule.holidayCount - 1; a++)
        {
          schedule.holidays[a] = schedule.holidays[a + 1];
        }
        schedule.holidayCount--;
        if(selectedEntry > (schedule.holidayCount) - 1)
        {
          selectedEntry--;
        }
        schedule.saveToRecordStore();
        setScreen(screen);
      }
    }
    else if(c == backEntryCommand)
    {
      setScreen(1);
    }

    // Runs after every command, including those reached from keyPressed.
    schedule.refresher = new DelayedStarter(schedule);
    schedule.refresherThread = new Thread(schedule.refresher);
    schedule.refresherThread.start();    
  }

  // Nearest-neighbour scaling of an image to w x h pixels
  public final Image scaleImage(Image S, int w, int h)
  {
    // getRGB and createRGBImage exist only from MIDP 2.0 on, so loadImages calls this only off
    // MIDP-1.0.
    int[] inputData = new int[(S.getWidth()) * (S.getHeight())];
    S.getRGB(inputData, 0, S.getWidth(), 0, 0, S.getWidth(), S.getHeight());
    int[] outputData = new int[w * h];
    // Each output pixel copies the source pixel at row y * srcHeight / h and column x * srcWidth /
    // w, with integer division. Example: a source 4 wide scaled to 8 maps x = 5 to column 2.
    for (int y = 0; y < h; y++)
    {
      for (int x = 0; x < w; x++)
        outputData[y * w + x] = inputData[y * S.getHeight() / h * S.getWidth() + x * S.getWidth() / w];
    }
    // Built with processAlpha false, so the scaled image is treated as fully opaque.
    return Image.createRGBImage(outputData, w, h, false);
  }

  /**
   * Held keys act like repeated presses, so cursors keep moving while a key is down.
   */
  public final void keyRepeated(int keyCode)
  {
    keyPressed(keyCode);
  }

  /**
   * Routes key presses by screen. 50, 56, 52 and 54 are the MIDP codes for keys 2, 8, 4 and 6 and
   * act as up, down, left and right; each direction also accepts two negative device codes. 53
   * (key 5), -5 and -26 act as select. Every press ends in a repaint.
   */
  public final void keyPressed(int keyCode)
  {
    if(screen == 0)
    {
      // On the detail view, up and down change the tab with wrap-around, and setScreen swaps in
      // that tab's commands.
      if((keyCode == -1) || (keyCode == -59) || (keyCode == 50))
      {
        tab--;
        if(tab < 0)
        {
          tab = tabCount - 1;
        }
        setScreen(screen);
      }
      if((keyCode == -2) || (keyCode == -60) || (keyCode == 56))
      {
        tab++;
        if(tab > tabCount - 1)
        {
          tab = 0;
        }
        setScreen(screen);
      }
      // Left and right move the cursor of the active tab and are clamped, not wrapped. On an empty
      // list right gives -1 and left then gives 0.
      if((keyCode == -3) || (keyCode == -61) || (keyCode == 52))
      {
        if(tab == 0)
        {
          lessonIndex--;
          if(lessonIndex < 0)
          {
            lessonIndex = 0;
          }
        }
        if(tab == 1)
        {
          teacherIndex--;
          if(teacherIndex < 0)
          {
            teacherIndex = 0;
          }
        }
        if(tab == 2)
        {
          roomIndex--;
          if(roomIndex < 0)
          {
            roomIndex = 0;
          }
        }
      }
      if((keyCode == -4) || (keyCode == -62) || (keyCode == 54))
      {
        if(tab == 0)
        {
          lessonIndex++;
          if(lessonIndex > (schedule.subjects[selectedSubject].gradeCount) - 1)
          {
            lessonIndex = (schedule.subjects[selectedSubject].gradeCount) - 1;
          }
        }
        if(tab == 1)
        {
          teacherIndex++;
          if(teacherIndex > (schedule.subjects[selectedSubject].lessonCount) - 1)
          {
            teacherIndex = (schedule.subjects[selectedSubject].lessonCount) - 1;
          }
        }
        if(tab == 2)
        {
          roomIndex++;
          if(roomIndex > (schedule.subjects[selectedSubject].examCount) - 1)
          {
            roomIndex = (schedule.subjects[selectedSubject].examCount) - 1;
          }
        }
      }
      // Select edits the item under the cursor, or adds one to an empty list. On the lessons tab
      // it jumps to the map.
      if((keyCode == -26) || (keyCode == -5) || (keyCode == 53))
      {
        if(tab == 0)
        {
          if(schedule.subjects[selectedSubject].gradeCount > 0)
          {
            commandAction(editSubjectCommand, this);
          }
          else
          {
            commandAction(addSubjectCommand, this);            
          }
        }
        if(tab == 1)
        {
          commandAction(selectSubjectCommand, this);
        }
        if(tab == 2)
        {
          if(schedule.subjects[selectedSubject].examCount > 0)
          {
            commandAction(editTeacherCommand, this);
          }
          else
          {
            commandAction(addTeacherCommand, this);
          }
        }
      }
    }
    else if(screen == 1)
    {
      // Map shortcuts: * (42) opens the subject list, 0 (48) the holidays and # (35) the
      // current-lesson view.
      if(keyCode == 42)
      {
        commandAction(entriesCommand, this);
      }
      if(keyCode == 48)
      {
        commandAction(holidaysCommand, this);
      }
      if(keyCode == 35)
      {
        commandAction(generateCommand, this);
      }

      // Same rotation condition as paint, so the keys follow the image as drawn.
      boolean rotatedTimetable = false;
      if((schedule.rotateTimetable) && (!(System.getProperty("microedition.profiles").equals("MIDP-1.0"))))
      {
        rotatedTimetable = true;
      }
      boolean changeRowsColumns = schedule.changeRowsColumns;

      boolean leftKey = false;
      boolean upKey = false;
      boolean downKey = false;
      boolean rightKey = false;

      if((keyCode == -1) || (keyCode == -59) || (keyCode == 50)){upKey = true;}
      if((keyCode == -2) || (keyCode == -60) || (keyCode == 56)){downKey = true;}
      if((keyCode == -3) || (keyCode == -61) || (keyCode == 52)){leftKey = true;}
      if((keyCode == -4) || (keyCode == -62) || (keyCode == 54)){rightKey = true;}

      // The keys are remapped so that movement follows the map as it is shown on screen
      if(((!(rotatedTimetable)) && (!(changeRowsColumns)) && (upKey)) ||
         ((rotatedTimetable) && (!(changeRowsColumns)) && (leftKey)) ||
         ((!(rotatedTimetable)) && (changeRowsColumns) && (leftKey)) ||
         ((rotatedTimetable) && (changeRowsColumns) && (downKey))
        )
      {
        // Stepping back from -1 wraps to the last day. Hidden days are then skipped downwards, and
        // if none is visible the cursor lands on -1. Example: 14 days with only 0 to 4 visible:
        // from -1 the cursor goes to 13, then down to 4.
        selectedRow--;
        if(selectedRow < -1)
        {
          selectedRow = schedule.positionSubjects.length - 1;
        }

        if(selectedRow > -1)
        {
          do
          {
            if(schedule.visibleDays[selectedRow])
            {
              break;
            }
            selectedRow--;
            if(selectedRow < -1)
            {
              selectedRow = -1;
            }
          }
          while(selectedRow != -1);
        }
      }

      if(((!(rotatedTimetable)) && (!(changeRowsColumns)) && (downKey)) ||
         ((rotatedTimetable) && (!(changeRowsColumns)) && (rightKey)) ||
         ((!(rotatedTimetable)) && (changeRowsColumns) && (rightKey)) ||
         ((rotatedTimetable) && (changeRowsColumns) && (upKey))
        )
      {
        // Stepping forward past the last day wraps to -1, the header line; hidden days are skipped
        // upwards, ending on -1 when none is visible.
        selectedRow++;
        if(selectedRow > schedule.positionSubjects.length - 1)
        {
          selectedRow = -1;
        }

        if(selectedRow > -1)
        {
          do
          {
            if(schedule.visibleDays[selectedRow])
            {
              break;
            }
            selectedRow++;
            if(selectedRow > schedule.positionSubjects.length - 1)
            {
              selectedRow = -1;
            }
          }
          while(selectedRow != -1);
        }
      }

      if(((!(rotatedTimetable)) && (!(changeRowsColumns)) && (leftKey)) ||
         ((rotatedTimetable) && (!(changeRowsColumns)) && (downKey)) ||
         ((!(rotatedTimetable)) && (changeRowsColumns) && (upKey)) ||
         ((rotatedTimetable) && (changeRowsColumns) && (leftKey))
        )
      {
        // Periods wrap within firstLesson..lastLesson in both directions.
        selectedColumn--;
        if(selectedColumn < schedule.firstLesson)
        {
          selectedColumn = schedule.lastLesson;
        }
      }

      if(((!(rotatedTimetable)) && (!(changeRowsColumns)) && (rightKey)) ||
         ((rotatedTimetable) && (!(changeRowsColumns)) && (upKey)) ||
         ((!(rotatedTimetable)) && (changeRowsColumns) && (downKey)) ||
         ((rotatedTimetable) && (changeRowsColumns) && (rightKey))
        )
      {
        selectedColumn++;
        if(selectedColumn > schedule.lastLesson)
        {
          selectedColumn = schedule.firstLesson;
        }
      }

      // Select on a filled slot opens its subject, on an empty slot starts a new entry, and on the
      // header line opens the lesson-times form.
      if((keyCode == -26) || (keyCode == -5) || (keyCode == 53))
      {
        if(selectedRow > -1)
        {
          if(schedule.positionSubjects[selectedRow][selectedColumn] != -1)
          {
            commandAction(subjectListCommand, this);
          }
          else
          {
            commandAction(newEntryCommand, this);
          }
        }
        else
        {
          commandAction(infoCommand, this);
        }
      }
    }
    else if(screen == 2)
    {
      // Up and down wrap around the subject list; select opens the subject, or starts a new one
      // when the list is empty.
      if((keyCode == -1) || (keyCode == -59) || (keyCode == 50))
      {
        selectedSubject--;
        if(selectedSubject < 0)
        {
          selectedSubject = schedule.subjectCount - 1;
        }
      }
      if((keyCode == -2) || (keyCode == -60) || (keyCode == 56))
      {
        selectedSubject++;
        if(selectedSubject > (schedule.subjectCount) - 1)
        {
          selectedSubject = 0;
        }
      }
      if((keyCode == -26) || (keyCode == -5) || (keyCode == 53))
      {
        if(schedule.subjectCount > 0)
        {
          commandAction(openCommand, this);
        }
        else
        {
          commandAction(newSubjectCommand, this);
        }
      }

    }
    else if(screen == 4)
    {
      // The holiday list wraps the same way; select edits the holiday, or adds one when the list
      // is empty.
      if((keyCode == -1) || (keyCode == -59) || (keyCode == 50))
      {
        selectedEntry--;
        if(selectedEntry < 0)
        {
          selectedEntry = schedule.holidayCount - 1;
        }
      }
      if((keyCode == -2) || (keyCode == -60) || (keyCode == 56))
      {
        selectedEntry++;
        if(selectedEntry > (schedule.holidayCount) - 1)
        {
          selectedEntry = 0;
        }
      }
      if((keyCode == -26) || (keyCode == -5) || (keyCode == 53))
      {
        if(schedule.holidayCount > 0)
        {
          commandAction(editEntryItemCommand, this);
        }
        else
        {
          commandAction(addEntryCommand, this);
        }
      }
    }

    // Each press repaints, so the clampScroll call inside paint can bring the moved cursor into
    // view.
    repaint();
  }

  /**
   * Key releases are ignored; held keys are handled by keyRepeated.
   */
  public final void keyReleased(int keyCode)
  {

  }
}
