/*
 * Draws and drives several screens on one MIDP canvas, picking the screen by mode: -1 a loading
 * bar, 0 one subject's grades, lessons and notes, 1 the timetable grid, 2 the subject list, 3 a
 * time-left screen and 4 the holiday list. The grid is rendered once into buffer by
 * buildTimetableImage, which needs dayLabels from initLabels and the tiles from loadImages. paint
 * then draws buffer at offsets that clampView keeps around the selected cell, using the colX and
 * rowY lookups. keyPressed and commandAction move the shared selection fields, edit and save the
 * lists held by data, and switch screens through updateMenu, which swaps the soft-key commands,
 * sets mode and repaints.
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
import javax.microedition.lcdui.game.Sprite;

// rendering canvas and controller for the timetable view, grades, notes, and
// holidays
public final class TimetableCanvas extends Canvas implements CommandListener {
	/**
	 * Created fresh each time the time-left screen opens; leaving that screen only sets its
	 * stopped flag and drops both references.
	 */
	public RepaintTimer repaintTimer;
	public Thread repaintThread;
	public int canvasWidth;
	public int canvasHeight;
	public Display display;
	public Gardalix_2 data;
	/**
	 * Starts at -1 because the constructor calls updateMenu(-1); updateMenu is the only place that
	 * assigns it, after the matching commands are installed.
	 */
	public int mode;
	/**
	 * Number of sections in class details. Section keys wrap within 0 .. sectionCount - 1.
	 */
	public int sectionCount = 3;
	// section selects the focused block in class details:
	// 0 = grades, 1 = lessons, 2 = notes
	public int section;
	/**
	 * Index into the open subject's grades. Opening a subject sets it to gradeCount - 1, so it is
	 * -1 when the subject has no grades, and the footer code reads it only when gradeCount > 0.
	 */
	public int gradeIdx;
	public int lessonIdx; // lessons
	public int noteIdx; // notes
	/**
	 * Screen that the back command of the subject view goes to: 1 when opened from a grid cell, 2
	 * when opened from the subject list.
	 */
	public int returnMode;
	/**
	 * Vertical pixel scroll of the subject view; rows are drawn at their own y minus this value.
	 */
	public int scrollY;
	/**
	 * Each command field is replaced by a new Command whenever updateMenu shows its mode, and
	 * commandAction matches by reference, so only the latest instance triggers an action.
	 */
	public Command cmdOpenSubject;
	public Command cmdAddSubject;
	public Command cmdEditSubject;
	public Command cmdSortSubjects;
	public Command cmdMoveSubjectUp;
	public Command cmdMoveSubjectDown;
	public Command cmdDeleteSubject;
	public Command cmdBackToTimetable;
	/**
	 * Index into data.subjects, shared by the subject list and the subject view.
	 */
	public int classIdx;
	/**
	 * Pixel scroll of the subject list, where each entry is three rows tall.
	 */
	public int classScroll;
	/**
	 * Index into data.holidays; sortEntries moves it along with the entry it points at.
	 */
	public int entryIdx;
	public int entryScroll;
	public Command cmdAddGrade;
	public Command cmdEditGrade;
	public Command cmdMoveGradeLeft;
	public Command cmdMoveGradeRight;
	public Command cmdDeleteGrade;
	public Command cmdDeleteAllGrades;
	public Command cmdAddNote;
	public Command cmdEditNote;
	public Command cmdMoveNoteLeft;
	public Command cmdMoveNoteRight;
	public Command cmdDeleteNote;
	public Command cmdDeleteAllNotes;
	public Command cmdShowTimetable;
	public Command cmdBackFromSubject;
	/**
	 * Day row of cellSubjectIndex, or -1 for the header row, where selecting shows the lesson
	 * times of the slot instead of a subject.
	 */
	public int dayIdx;
	/**
	 * Lesson slot, kept between data.firstLesson and data.lastLesson by the key handling.
	 */
	public int slotIdx;
	/**
	 * Pixel offsets of buffer on screen; in the rotated layout a larger offsetY moves the image
	 * up, because it is drawn from the bottom edge.
	 */
	public int offsetX;
	public int offsetY;
	public Command cmdShowSubject;
	public Command cmdShowSubjects;
	public Command cmdShowHolidays;
	public Command cmdShowTimeLeft;
	public Command cmdChangeSubject;
	public Command cmdChangeDescription;
	public Command cmdChangeTime;
	public Command cmdChangeColor;
	public Command cmdOpenList;
	public Command cmdShowSettings;
	public Command cmdShowAbout;
	public Command cmdExit;
	public Command cmdStopTimeLeft;
	public Command cmdAddEvent;
	public Command cmdEditEvent;
	public Command cmdDeleteEvent;
	public Command cmdBackEvents;
	/**
	 * Fourteen labels, one per day index 0..13, with the same seven labels for each week.
	 */
	public String[] dayLabels;
	/**
	 * Set during a subject-view paint when the scroll or highlighted line changed, so paint asks
	 * for one more pass.
	 */
	public boolean needsRedraw;
	/**
	 * Tiles loaded from resources and, on profiles other than MIDP-1.0, rescaled to the current
	 * row and column size.
	 */
	public Image imgCellLight;
	public Image imgCellSelected;
	public Image imgHeader;
	public Image imgRow;
	public Image imgColumnDark;
	public Image imgColumnLight;
	public Image imgCellA;
	public Image imgCellB;
	public Image imgFooter;
	/**
	 * Pixel y, before scrolling, of the line holding the highlighted item in the subject view; the
	 * red frame is drawn there.
	 */
	public int currentY;
	// buffer is the rendered timetable result. if the timetable is rotated, this
	// image will be rotated as well
	public Image buffer;
	// buffer coordinates
	public int[] colX;
	/**
	 * colX[j + 1] is the grid position of slot j and rowY[i + 1] the grid position of day i,
	 * counted in cells from the header, whether or not rows and columns are swapped.
	 */
	public int[] rowY;
	/**
	 * Loading progress; the bar is drawn only while mode is -1 and progressMax is above zero.
	 */
	public int progress;
	public int progressMax;

	/**
	 * Must run before buildTimetableImage, which draws dayLabels[i] in each day header.
	 */
	public final void initLabels() {
		// build day labels for two weeks
		dayLabels = new String[] { data.localize(36), data.localize(37),
				data.localize(38), data.localize(39), data.localize(40),
				data.localize(41), data.localize(42), data.localize(36),
				data.localize(37), data.localize(38), data.localize(39),
				data.localize(40), data.localize(41), data.localize(42) };
	}

	/**
	 * Renders the whole grid, headers included, into buffer and fills colX and rowY, so it must
	 * run again whenever cells, visible days, lesson range, cell size or layout flags change.
	 */
	public final void buildTimetableImage() {
		// Asks the VM to collect garbage before the possibly large image is allocated.
		System.gc();

		// the nominal size of the timetable is a rectangle with as many rows as
		// there are displayed days and as many columns as there are timetable
		// slots, including the header row and column
		int cols = (data.lastLesson - data.firstLesson) + 2;
		// Example: firstLesson 1 and lastLesson 6 give cols = 7 (six slots plus the header
		// column); ten visible days give rows = 11.
		int rows = 1;
		for (int i = 0; i < 14; i++) {
			if (data.visibleDays[i]) {
				rows++;
			}
		}
		Image baseImage = null;
		// generate the timetable nominal image, including headers
		if (!data.swapRowsColumns) {
			// Unswapped, days are image rows and slots are columns; swapped, the counts trade axes
			// but cells keep width columnWidth and height rowHeight.
			baseImage = Image.createImage(cols * data.columnWidth, rows
					* data.rowHeight);
		} else {
			baseImage = Image.createImage(rows * data.columnWidth, cols
					* data.rowHeight);
		}
		Graphics g = baseImage.getGraphics();

		int currentX = 0;
		int currentY = 0;

		int i = 0;
		int j = 0;
		// The font must match the one paint uses, since cells are
		// sized by columnWidth and rowHeight and not by the text.
		if (data.bigLetters) {
			g.setFont(Font
					.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		} else {
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
					Font.SIZE_SMALL));
		}
		g.setColor(0, 0, 0);
		// One entry per slot or day plus index 0 for the header, which keeps position 0 since the
		// header is always drawn first.
		colX = new int[data.cellSubjectIndex[0].length + 1];
		rowY = new int[data.cellSubjectIndex.length + 1];
		// the timetable data is always stored unrotated; swapping rows and
		// columns or rotating only affects rendering
		for (i = -1; i < data.cellSubjectIndex.length; i++) {
			if (!data.swapRowsColumns) {
				currentX = 0;
			} else {
				currentY = 0;
			}
			// Hidden days take no grid line at all, so later days move up and their rowY values
			// shrink to match.
			if ((i == (-1)) || (data.visibleDays[i])) {
				for (j = -1; j < data.cellSubjectIndex[0].length; j++) {
					if ((j == (-1)) || (
								(j >= data.firstLesson) && (j <= data.lastLesson)
							)
					) {
						// The corner cell where both header line and header column meet is left
						// blank, but its position is still counted below.
						if (!((j == (-1)) && (i == (-1)))) {
							if (j == (-1)) {
								// header
								if ((i > 4) && ((i < 7) || (i > 11))) {
									g.drawImage(imgColumnLight, currentX
											* data.columnWidth, currentY
											* data.rowHeight,
											Graphics.TOP | Graphics.LEFT);
								} else {
									g.drawImage(imgColumnDark, currentX
											* data.columnWidth, currentY
											* data.rowHeight,
											Graphics.TOP | Graphics.LEFT);
								}
								g.drawString(dayLabels[i], currentX
										* data.columnWidth
										+ (data.columnWidth / 2),
										currentY * data.rowHeight + 1,
										Graphics.HCENTER | Graphics.TOP);
							} else if (i == (-1)) {
								// header
								g.drawImage(imgColumnDark, currentX
										* data.columnWidth,
										currentY * data.rowHeight,
										Graphics.TOP | Graphics.LEFT);
								// The slot header shows the raw slot number j, not a time.
								g.drawString("" + j, currentX
										* data.columnWidth
										+ (data.columnWidth / 2),
										currentY * data.rowHeight + 1,
										Graphics.HCENTER | Graphics.TOP);
							} else {
								if ((i > 4) && ((i < 7) || (i > 11))) {
									g.drawImage(imgCellB, currentX
											* data.columnWidth, currentY
											* data.rowHeight,
											Graphics.TOP | Graphics.LEFT);
								} else {
									g.drawImage(imgCellA, currentX
											* data.columnWidth, currentY
											* data.rowHeight,
											Graphics.TOP | Graphics.LEFT);
								}
								String label = null;
								// A subject index of -1 marks an empty cell, drawn as a dash.
								if (data.cellSubjectIndex[i][j] == (-1)) {
									label = "-";
								} else {
									label = data.subjects[data.cellSubjectIndex[i][j]].code;
								}
								// The per-cell colour stays set on g after this cell, since this
								// is the only place the colour changes after the initial black.
								g.setColor(data.cellColor[i][j][0],
											  data.cellColor[i][j][1],
											  data.cellColor[i][j][2]);
								g.drawString(label, currentX
										* data.columnWidth
										+ (data.columnWidth / 2),
										currentY * data.rowHeight + 1,
										Graphics.HCENTER | Graphics.TOP);
							}
						}
						// Stores the position along the slot axis, which is x when unswapped and y
						// when swapped; each visible day writes the same values again.
						if (j > (-1)) {
							if (!data.swapRowsColumns) {
								colX[j + 1] = currentX;
							} else {
								colX[j + 1] = currentY;
							}
						}
						if (!data.swapRowsColumns) {
							currentX++;
						} else {
							currentY++;
						}
					}
				}
				// After a day's cells the position along the day axis is recorded and then
				// advanced, so rowY[i + 1] holds that day's grid line.
				if (!data.swapRowsColumns) {
					rowY[i + 1] = currentY;
				} else {
					rowY[i + 1] = currentX;
				}
				if (!data.swapRowsColumns) {
					currentY++;
				} else {
					currentX++;
				}
			}
		}
		// rotate image if needed
		if (!System.getProperty("microedition.profiles").equals("MIDP-1.0")) {
			if (data.rotateTimetable) {
				buffer = Image.createImage(baseImage, 0, 0, baseImage.getWidth(),
						baseImage.getHeight(), Sprite.TRANS_ROT270);
				return;
			}
		}
		// Also reached when rotation is off, so buffer is always set on return.
		buffer = baseImage;
	}

	/**
	 * Any loading error is ignored here, so the fields keep their earlier values; scaling then
	 * runs on whatever was loaded.
	 */
	public final void loadImages() {
		try {
			imgCellLight = Image.createImage("/m1.png");
			imgCellSelected = Image.createImage("/m2.png");
			imgHeader = Image.createImage("/p1.png");
			imgRow = Image.createImage("/p4.png");
			imgColumnDark = Image.createImage("/r1.png");
			imgColumnLight = Image.createImage("/r2.png");
			imgCellA = Image.createImage("/r3.png");
			imgCellB = Image.createImage("/r5.png");
			imgFooter = Image.createImage("/d1.png");
		} catch (Exception ex) {
		}
		// don't scale on MIDP 1.0
		if (!System.getProperty("microedition.profiles").equals("MIDP-1.0")) {
			// resize images to match the current cell size
			imgCellLight = scaleImage(imgCellLight, imgCellLight.getWidth(),
					data.rowHeight * 3);
			// List tiles become three rows tall to back the three-line entries of the subject and
			// holiday lists; header, row and footer tiles keep their width, and grid tiles become
			// exactly one cell. MIDP-1.0 skips this because scaleImage needs getRGB and
			// createRGBImage.
			imgCellSelected = scaleImage(imgCellSelected, imgCellSelected
					.getWidth(), data.rowHeight * 3);
			imgHeader = scaleImage(imgHeader, imgHeader.getWidth(),
					data.rowHeight);
			imgRow = scaleImage(imgRow, imgRow.getWidth(), data.rowHeight);
			imgColumnDark = scaleImage(imgColumnDark, data.columnWidth,
					data.rowHeight);
			imgColumnLight = scaleImage(imgColumnLight, data.columnWidth,
					data.rowHeight);
			imgCellA = scaleImage(imgCellA, data.columnWidth, data.rowHeight);
			imgCellB = scaleImage(imgCellB, data.columnWidth, data.rowHeight);
			imgFooter = scaleImage(imgFooter, imgFooter.getWidth(),
					data.rowHeight + 2);
		}
	}

	/**
	 * Moves only the holiday at entryIdx, sliding it left past later starts and then right past
	 * earlier ones, so the rest of the array is expected to be sorted by start. entryIdx follows
	 * the moved entry. Example: starts 1, 5, 9, 3 with entryIdx 3 become 1, 5, 3, 9 and then 1, 3,
	 * 5, 9, ending at entryIdx 1. Equal starts are never swapped, so the loop ends.
	 */
	public final void sortEntries() {
		boolean done = false;
		while (!done) {
			done = true;
			if (entryIdx > 0) {
				if (data.holidays[entryIdx - 1].start > data.holidays[entryIdx].start) {
					Holiday tmpEntry = data.holidays[entryIdx];
					data.holidays[entryIdx] = data.holidays[entryIdx - 1];
					data.holidays[entryIdx - 1] = tmpEntry;
					entryIdx--;
					done = false;
					continue;
				}
			}
			if (entryIdx < (data.holidayCount - 1)) {
				if (data.holidays[entryIdx + 1].start < data.holidays[entryIdx].start) {
					Holiday tmpEntry = data.holidays[entryIdx];
					data.holidays[entryIdx] = data.holidays[entryIdx + 1];
					data.holidays[entryIdx + 1] = tmpEntry;
					entryIdx++;
					done = false;
					continue;
				}
			}
		}
	}

	/**
	 * Picks the first holiday whose remaining() is zero or more; with none, or an empty list, it
	 * stays at 0.
	 */
	public final void selectFirstEntry() {
		entryIdx = 0;
		for (int i = 0; i < data.holidayCount; i++) {
			// select the first entry whose remaining value is not negative
			if (data.holidays[i].remaining() >= 0) {
				entryIdx = i;
				break;
			}
		}
	}

	/**
	 * Adjusts scroll values after a selection change so the selected item stays in view with some
	 * margin, then limits them to the content. paint calls it first in modes 1, 2 and 4.
	 */
	public final void clampView() {
		// clamps mode-specific views
		if (mode == 1) {
			
			// Counts the footer bars that paint will show at the bottom of the grid, each
			// rowHeight + 2 pixels tall: one for the lesson time on the header row, else one for a
			// cell with a subject and one for non-empty cell text.
			int footers = 0;
			if (dayIdx == (-1)) {
				footers++;
			} else {
				if (data.cellSubjectIndex[dayIdx][slotIdx] > (-1)) {
					footers++;
				}
				if (!data.cellText[dayIdx][slotIdx].equals("")) {
					footers++;
				}
			}
			// colX and rowY store positions along the slot and day axes, so swapping maps them
			// back to screen column and row.
			int selColumn;
			int selRow;
			if (!data.swapRowsColumns) {
				selColumn = colX[slotIdx + 1];
				selRow = rowY[dayIdx + 1];
			} else {
				selColumn = rowY[dayIdx + 1];
				selRow = colX[slotIdx + 1];
			}
			// Rotated, grid lines have width rowHeight across x and height columnWidth up from the
			// bottom. The cell top is canvasHeight - columnWidth * selColumn - columnWidth -
			// offsetY, and the checks keep two cells free on its left and top and two past its
			// right and bottom, above the footers.
			if (data.rotateTimetable
					&& !System.getProperty("microedition.profiles").equals("MIDP-1.0")) {
				// keep the selected cell of the rotated image in view
				if ((data.rowHeight * selRow) - (2 * data.rowHeight) - offsetX < 0) {
					offsetX = (data.rowHeight * selRow)
							- (2 * data.rowHeight);
				}
				if (((data.rowHeight * selRow) + (3 * data.rowHeight))
						- offsetX > canvasWidth) {
					offsetX = (data.rowHeight * selRow)
							+ (3 * data.rowHeight) - canvasWidth;
				}
				if ((canvasHeight - (data.columnWidth * selColumn) - (3 * data.columnWidth))
						- offsetY < 0) {
					offsetY = canvasHeight - (data.columnWidth * selColumn)
							- (3 * data.columnWidth);
				}
				if (((canvasHeight - (data.columnWidth * selColumn)) + (2 * data.columnWidth))
						- offsetY > (canvasHeight - (footers * (data.rowHeight + 2)))) {
					offsetY = (canvasHeight - (data.columnWidth * selColumn))
							+ (2 * data.columnWidth)
							- canvasHeight
							+ (footers * (data.rowHeight + 2));
				}
				// Limits run after the margins and win over them; the last offsetY limit lets the
				// image bottom rise 1 pixel plus the footer height above the screen bottom.
				if (offsetX > (buffer.getWidth() - canvasWidth + 1)) {
					offsetX = buffer.getWidth() - canvasWidth + 1;
				}
				if (offsetY < (canvasHeight - buffer.getHeight() - 1)) {
					offsetY = canvasHeight - buffer.getHeight() - 1;
				}
				if (offsetX < (-1)) {
					offsetX = -1;
				}
				if (offsetY > (1 + (footers * (data.rowHeight + 2)))) {
					offsetY = 1 + (footers * (data.rowHeight + 2));
				}
			} else {
				// Keeps two spare cells beside the selection. Example: columnWidth 20, selColumn
				// 5, canvasWidth 100 and offsetX 0 give 100 + 60 > 100, so offsetX becomes 60 and
				// the cell is drawn at x 40..60, leaving 40 pixels free on the right.
				if (((data.columnWidth * selColumn) + (3 * data.columnWidth))
						- offsetX > canvasWidth) {
					offsetX = (data.columnWidth * selColumn)
							+ (3 * data.columnWidth) - canvasWidth;
				}
				if ((data.columnWidth * selColumn) - (2 * data.columnWidth)
						- offsetX < 0) {
					offsetX = (selColumn * data.columnWidth)
							- (2 * data.columnWidth);
				}
				if ((data.rowHeight * selRow) + (3 * data.rowHeight) - offsetY > (canvasHeight - (footers * (data.rowHeight + 2)))) {
					offsetY = (data.rowHeight * selRow)
							+ (3 * data.rowHeight)
							- canvasHeight
							+ (footers * (data.rowHeight + 2));
				}
				if ((data.rowHeight * selRow) - (2 * data.rowHeight)
						- offsetY < 0) {
					offsetY = (data.rowHeight * selRow)
							- (2 * data.rowHeight);
				}
				// The -1 minimum leaves one pixel so the red frame, drawn one pixel outside the
				// cell, stays visible on the first line and column. When buffer is smaller than
				// the screen, the -1 checks run last and pin it to the top left.
				if (offsetX > (buffer.getWidth() - canvasWidth + 1)) {
					offsetX = buffer.getWidth() - canvasWidth + 1;
				}
				if (offsetY > ((buffer.getHeight() - canvasHeight + 1) + (footers * (data.rowHeight + 2)))) {
					offsetY = (buffer.getHeight() - canvasHeight + 1)
							+ (footers * (data.rowHeight + 2));
				}
				if (offsetY < (-1)) {
					offsetY = -1;
				}
				if (offsetX < (-1)) {
					offsetX = -1;
				}
			}
		}
		// Entry j spans j * 3 * rowHeight to the next entry. Example with rowHeight 10,
		// canvasHeight 100 and classIdx 4: the entry starts at 120, the bottom check needs 180 -
		// classScroll <= 100, so classScroll becomes 80 and entry 5 still fits below. The maximum
		// adds rowHeight + 3 so the last entry can scroll clear of the footer bar.
		if (mode == 2) {
			// class select
			if (((classIdx * data.rowHeight * 3) - (data.rowHeight * 3)) - classScroll < 0) {
				classScroll = (classIdx * data.rowHeight * 3)
						- (data.rowHeight * 3);
			}
			if ((((classIdx * data.rowHeight * 3) + ((data.rowHeight * 3) * 2)) - classScroll) > canvasHeight) {
				classScroll = (classIdx * data.rowHeight * 3)
						+ ((data.rowHeight * 3) * 2) - canvasHeight;
			}
			if (classScroll > (((data.subjectCount * data.rowHeight) * 3)
					- canvasHeight + data.rowHeight + 3)) {
				classScroll = (data.subjectCount * data.rowHeight * 3)
						- canvasHeight + data.rowHeight + 3;
			}
			if (classScroll < (-1)) {
				classScroll = -1;
			}
		}
		// Same scroll rules as the subject list, applied to the holiday list with entryIdx and
		// entryScroll.
		if (mode == 4) {
			if ((entryIdx * data.rowHeight * 3) - (data.rowHeight * 3)
					- entryScroll < 0) {
				entryScroll = (entryIdx * data.rowHeight * 3)
						- (data.rowHeight * 3);
			}
			if ((((entryIdx * data.rowHeight * 3) + ((data.rowHeight * 3) * 2)) - entryScroll) > canvasHeight) {
				entryScroll = (entryIdx * data.rowHeight * 3)
						+ ((data.rowHeight * 3) * 2) - canvasHeight;
			}
			if (entryScroll > (((data.holidayCount * data.rowHeight) * 3)
					- canvasHeight + data.rowHeight + 3)) {
				entryScroll = (data.holidayCount * data.rowHeight * 3)
						- canvasHeight + data.rowHeight + 3;
			}
			if (entryScroll < (-1)) {
				entryScroll = -1;
			}
		}
	}

	/**
	 * Every command is removed first, so only the commands of activeMode remain. Labels are
	 * fetched through data.localize on each call. The third Command argument orders items in the
	 * menu.
	 */
	public final void updateMenu(int activeMode) {
		// removes all command buttons
		removeCommand(cmdOpenSubject);
		removeCommand(cmdAddSubject);
		removeCommand(cmdEditSubject);
		removeCommand(cmdSortSubjects);
		removeCommand(cmdMoveSubjectUp);
		removeCommand(cmdMoveSubjectDown);
		removeCommand(cmdDeleteSubject);
		removeCommand(cmdBackToTimetable);
		removeCommand(cmdAddGrade);
		removeCommand(cmdEditGrade);
		removeCommand(cmdMoveGradeLeft);
		removeCommand(cmdMoveGradeRight);
		removeCommand(cmdDeleteGrade);
		removeCommand(cmdDeleteAllGrades);
		removeCommand(cmdAddNote);
		removeCommand(cmdEditNote);
		removeCommand(cmdMoveNoteLeft);
		removeCommand(cmdMoveNoteRight);
		removeCommand(cmdDeleteNote);
		removeCommand(cmdDeleteAllNotes);
		removeCommand(cmdShowTimetable);
		removeCommand(cmdBackFromSubject);
		removeCommand(cmdShowSubject);
		removeCommand(cmdShowSubjects);
		removeCommand(cmdChangeDescription);
		removeCommand(cmdChangeTime);
		removeCommand(cmdChangeColor);
		removeCommand(cmdChangeSubject);
		removeCommand(cmdShowHolidays);
		removeCommand(cmdExit);
		removeCommand(cmdOpenList);
		removeCommand(cmdShowSettings);
		removeCommand(cmdShowAbout);
		removeCommand(cmdStopTimeLeft);
		removeCommand(cmdBackEvents);
		removeCommand(cmdShowTimeLeft);
		removeCommand(cmdAddEvent);
		removeCommand(cmdEditEvent);
		removeCommand(cmdDeleteEvent);
		// In mode 0 the commands depend on section.
		if (activeMode == 0) {
			// adds new commands based on which page is active
			if (section == 0) {
				// In the subject view the commands depend on section, so keyPressed calls
				// updateMenu again whenever section changes.
				cmdAddGrade = new Command(
						data.localize(7),
						Command.SCREEN, 1);
				cmdEditGrade = new Command(
						data.localize(8),
						Command.SCREEN, 2);
				cmdMoveGradeLeft = new Command(
						data.localize(9),
						Command.SCREEN, 3);
				cmdMoveGradeRight = new Command(data.localize(10),
						Command.SCREEN, 4);
				cmdDeleteGrade = new Command(data.localize(11),
						Command.SCREEN, 5);
				cmdDeleteAllGrades = new Command(
						data.localize(12),
						Command.SCREEN, 6);
				addCommand(cmdAddGrade);
				addCommand(cmdEditGrade);
				addCommand(cmdMoveGradeLeft);
				addCommand(cmdMoveGradeRight);
				addCommand(cmdDeleteGrade);
			}
			if (section == 1) {
				cmdShowTimetable = new Command(
						data.localize(19),
						Command.SCREEN, 1);
				addCommand(cmdShowTimetable);
			}
			if (section == 2) {
				cmdAddNote = new Command(data.localize(13),
						Command.SCREEN, 1);
				cmdEditNote = new Command(data.localize(14),
						Command.SCREEN, 2);
				cmdMoveNoteLeft = new Command(data.localize(15),
						Command.SCREEN, 3);
				cmdMoveNoteRight = new Command(data.localize(16),
						Command.SCREEN, 4);
				cmdDeleteNote = new Command(data.localize(17),
						Command.SCREEN, 5);
				cmdDeleteAllNotes = new Command(data.localize(18),
						Command.SCREEN, 6);
				addCommand(cmdAddNote);
				addCommand(cmdEditNote);
				addCommand(cmdMoveNoteLeft);
				addCommand(cmdMoveNoteRight);
				addCommand(cmdDeleteNote);
			}
			// The back command is added in every section and leads to returnMode.
			cmdBackFromSubject = new Command(data.localize(20), Command.BACK,
					10);
			addCommand(cmdBackFromSubject);
		}
		if (activeMode == 1) {
			cmdShowSubject = new Command(
					data.localize(21),
					Command.SCREEN, 1);
			cmdShowSubjects = new Command(data.localize(22),
					Command.SCREEN, 2);
			cmdShowHolidays = new Command(
					data.localize(23),
					Command.SCREEN, 3);
			cmdShowTimeLeft = new Command(
					data.localize(24),
					Command.SCREEN, 4);
			cmdChangeSubject = new Command(data.localize(25),
					Command.SCREEN, 5);
			cmdChangeDescription = new Command(data.localize(26),
					Command.SCREEN, 6);
			cmdChangeColor = new Command(
					data.localize(226), Command.SCREEN, 7);
			cmdChangeTime = new Command(
					data.localize(27),
					Command.SCREEN, 8);
			cmdOpenList = new Command(data.localize(200),
					Command.SCREEN, 9);
			cmdShowSettings = new Command(data.localize(28),
					Command.SCREEN, 10);
			cmdShowAbout = new Command(data.localize(29),
					Command.SCREEN, 11);
			cmdExit = new Command(
					data.localize(30),
					Command.EXIT, 12);
			addCommand(cmdShowSubject);
			addCommand(cmdShowSubjects);
			addCommand(cmdShowHolidays);
			addCommand(cmdShowTimeLeft);
			addCommand(cmdChangeSubject);
			addCommand(cmdChangeDescription);
			addCommand(cmdChangeColor);
			addCommand(cmdChangeTime);
			addCommand(cmdOpenList);
			addCommand(cmdShowSettings);
			addCommand(cmdShowAbout);
			addCommand(cmdExit);
		}
		if (activeMode == 2) {
			cmdOpenSubject = new Command(data.localize(0),
					Command.SCREEN, 1);
			cmdAddSubject = new Command(data.localize(1),
					Command.SCREEN, 2);
			cmdEditSubject = new Command(data.localize(2),
					Command.SCREEN, 3);
			cmdSortSubjects = new Command(data.localize(201),
					Command.SCREEN, 4);
			cmdMoveSubjectUp = new Command(
					data.localize(3),
					Command.SCREEN, 5);
			cmdMoveSubjectDown = new Command(
					data.localize(4),
					Command.SCREEN, 6);
			cmdDeleteSubject = new Command(
					data.localize(5), Command.SCREEN,
					7);
			cmdBackToTimetable = new Command(data.localize(6), Command.BACK,
					8);
			addCommand(cmdOpenSubject);
			addCommand(cmdAddSubject);
			addCommand(cmdEditSubject);
			addCommand(cmdSortSubjects);
			addCommand(cmdMoveSubjectUp);
			addCommand(cmdMoveSubjectDown);
			addCommand(cmdDeleteSubject);
			addCommand(cmdBackToTimetable);
		}
		if (activeMode == 3) {
			cmdStopTimeLeft = new Command(data.localize(31),
					Command.BACK, 1);
			addCommand(cmdStopTimeLeft);
		}
		if (activeMode == 4) {
			cmdAddEvent = new Command(data.localize(32),
					Command.SCREEN, 1);
			cmdEditEvent = new Command(data.localize(33),
					Command.SCREEN, 2);
			cmdDeleteEvent = new Command(data.localize(34),
					Command.SCREEN, 3);
			cmdBackEvents = new Command(data.localize(35),
					Command.BACK, 4);
			addCommand(cmdAddEvent);
			addCommand(cmdEditEvent);
			addCommand(cmdDeleteEvent);
			addCommand(cmdBackEvents);
		}
		// mode changes only after the commands are in place, and the repaint shows the new screen.
		mode = activeMode;
		repaint();
	}

	/**
	 * Width and height are read once here and used by all layout math afterwards. updateMenu(-1)
	 * starts in the loading state, which shows no commands.
	 */
	public TimetableCanvas(Gardalix_2 main, Display disp) {
		data = main;
		display = disp;
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		setCommandListener(this);
		updateMenu(-1);
	}

	/**
	 * In the class detail view scrollY is the vertical scroll in pixels. It is changed during
	 * paint after the current lines were already drawn. Setting needsRedraw makes paint request
	 * another pass that uses the new scroll. The view jumps, re-centring the target, instead of
	 * scrolling line by line.
	 */
	public final void ensureVisible(int lineY) {
		needsRedraw = true;
		// ensure the highlighter is in view when scrolling
		if (lineY < 50) {
			scrollY = 0;
		} else if ((lineY - scrollY) <= 50) {
			scrollY = lineY - (canvasWidth / 2);
		} else if ((lineY - scrollY) > canvasHeight - 50) {
			scrollY = lineY - (canvasWidth / 2);
		} else {
			needsRedraw = false;
		}
		// The frame drawn at the end of paint uses currentY, so a move to another line also needs
		// a pass that uses the new value.
		if (lineY != currentY) {
			currentY = lineY;
			needsRedraw = true;
		}
	}

	public final void paint(Graphics g) {
		// Clears to white on every paint, since each mode redraws its whole screen.
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		

		if (data.bigLetters) {
			g.setFont(Font.getFont(Font.FACE_MONOSPACE,
					Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		} else {
			g.setFont(Font.getFont(Font.FACE_MONOSPACE,
					Font.STYLE_PLAIN, Font.SIZE_SMALL));
		}
		// Example: progress 3 of progressMax 6 on a 176-pixel screen draws a bar 83 pixels wide.
		if ((mode == (-1)) && (progressMax > 0)) {
			// progress bar only in the loading screen
			g.setColor(0, 0, 0);
			g.fillRect(5, 5, (progress * (canvasWidth - 10)) / progressMax, 5);
		}
		// Lays out title, grades, counts, lessons and notes line by line with scanY as the row
		// counter; the red highlight calls ensureVisible with its line's unscrolled y.
		if (mode == 0) {
			// class info view
			needsRedraw = false;
			int rowX = 0;
			int scanY = 0;
			// Rows are laid out at scanY * rowHeight minus scrollY. rowX holds the x pixel
			// where the next item starts.
			drawTiledRow(imgHeader, (scanY * data.rowHeight) - scrollY - 1, g);
			// The subject name is centred; rowX = 2 after it is the left padding that every
			// wrapped line starts from.
			g.setColor(0, 0, 255);
			g.drawString(data.subjects[classIdx].name, canvasWidth / 2,
					(scanY * data.rowHeight) - scrollY, Graphics.TOP
							| Graphics.HCENTER);
					rowX = 2;
			scanY++;
			// grades title
			drawTiledRow(imgHeader, (scanY * data.rowHeight) - scrollY - 1, g);
			g.setColor(0, 0, 255);
			g.drawString(data.localize(43), rowX,
					(scanY * data.rowHeight) - scrollY, Graphics.TOP
							| Graphics.LEFT);
					scanY++;
			drawTiledRow(imgRow, (scanY * data.rowHeight) - scrollY - 1, g);
			int j = 0;
			while (j < data.subjects[classIdx].gradeCount) {
				// Wraps before an item when the item plus ", " would pass canvasWidth - 2; an item
				// wider than the line still starts a new line and is drawn in full.
				if (rowX + g.getFont().stringWidth(data.subjects[classIdx].grades[j].describe() + ", ") > (canvasWidth - 2)) {
					// multi-line list
					scanY++;
					drawTiledRow(imgRow, (scanY * data.rowHeight) - scrollY - 1, g);
							rowX = 2;
				}
				if ((section == 0) && (gradeIdx == j)) {
					// highlight active entry
					g.setColor(255, 0, 0);
					ensureVisible((scanY * data.rowHeight));
				} else {
					g.setColor(0, 0, 0);
				}

				// rowX advances past the item and one separator width even after the last item,
				// which is where the empty-list text would go.
				g.drawString(data.subjects[classIdx].grades[j].describe(),
						rowX, (scanY * data.rowHeight) - scrollY,
						Graphics.TOP | Graphics.LEFT);
				int tmpWidth = rowX
						+ g.getFont().stringWidth(data.subjects[classIdx].grades[j].describe());
				g.setColor(0, 0, 0);
				if (j < (data.subjects[classIdx].gradeCount - 1)) {
					// add separator
					g.drawString(", ", tmpWidth,
							(scanY * data.rowHeight) - scrollY, Graphics.TOP
									| Graphics.LEFT);
				}
				rowX = tmpWidth + g.getFont().stringWidth(", ");
				j++;
			}
			// With no grades the placeholder text takes the highlight, so the section stays
			// visible when focused.
			if (data.subjects[classIdx].gradeCount == 0) {
				// no entries
				if (section == 0) {
					g.setColor(255, 0, 0);
					ensureVisible((scanY * data.rowHeight));
				} else {
					g.setColor(0, 0, 0);
				}
				g.drawString(data.localize(44), rowX,
						(scanY * data.rowHeight) - scrollY, Graphics.TOP
								| Graphics.LEFT);
			}
			// The count and average lines are drawn in a light yellow over the row tiles.
			scanY++;
			drawTiledRow(imgRow, (scanY * data.rowHeight) - scrollY - 1, g);
			g.setColor(255, 255, 100);
			g.drawString(data.localize(45) + " "
					+ data.subjects[classIdx].gradeCount, 2,
					(scanY * data.rowHeight) - scrollY, Graphics.TOP
							| Graphics.LEFT);
			scanY++;
			drawTiledRow(imgRow, (scanY * data.rowHeight) - scrollY - 1, g);
			g.drawString(data.localize(46) +
					" " + data.subjects[classIdx].averageText(), 2,
					(scanY * data.rowHeight) - scrollY, Graphics.TOP
							| Graphics.LEFT);
			// Two row steps leave one blank line before the lessons header.
			scanY++;
			scanY++;
			// lessons title
			drawTiledRow(imgHeader, (scanY * data.rowHeight) - scrollY - 1, g);
			g.setColor(0, 0, 255);
			g.drawString(data.localize(47), 2,
					(scanY * data.rowHeight) - scrollY, Graphics.TOP
							| Graphics.LEFT);
			scanY++;
			rowX = 2;
			drawTiledRow(imgRow, (scanY * data.rowHeight) - scrollY - 1, g);
			j = 0;
			while (j < data.subjects[classIdx].lessonCount
					) {
				if (rowX
						+ g.getFont().stringWidth(data.subjects[classIdx].lessons[j].label() + ", ") > (canvasWidth - 2)) {
					scanY++;
					drawTiledRow(imgRow, (scanY * data.rowHeight) - scrollY - 1, g);
							rowX = 2;
				}
				if ((section == 1) && (lessonIdx == j)) {
					g.setColor(255, 0, 0);
					ensureVisible((scanY * data.rowHeight));
				} else {
					// Unselected lessons are drawn in their own RGB colour; the separator is then
					// reset to black.
					g.setColor(data.subjects[classIdx].lessons[j].color[0],
							data.subjects[classIdx].lessons[j].color[1],
							data.subjects[classIdx].lessons[j].color[2]);
				}
				g.drawString(data.subjects[classIdx].lessons[j].label(),
						rowX, (scanY * data.rowHeight) - scrollY,
						Graphics.TOP | Graphics.LEFT);
				int tmpWidth = rowX
						+ g.getFont().stringWidth(data.subjects[classIdx].lessons[j].label());
				g.setColor(0, 0, 0);
				if (j < (data.subjects[classIdx].lessonCount - 1)) {
					g.drawString(", ", tmpWidth,
							(scanY * data.rowHeight) - scrollY, Graphics.TOP
									| Graphics.LEFT);
				}
				rowX = tmpWidth + g.getFont().stringWidth(", ");
				j++;
			}
			if (data.subjects[classIdx].lessonCount == 0) {
				if (section == 1) {
					g.setColor(255, 0, 0);
					ensureVisible((scanY * data.rowHeight));
				} else {
					g.setColor(0, 0, 0);
				}
				g.drawString(data.localize(48), rowX,
						(scanY * data.rowHeight) - scrollY, Graphics.TOP
								| Graphics.LEFT);
			}
			scanY++;
			drawTiledRow(imgRow, (scanY * data.rowHeight) - scrollY - 1, g);
			g.setColor(255, 255, 100);
			g.drawString(
					data.localize(49) + " " + data.subjects[classIdx].lessonCount,
					2, (scanY * data.rowHeight) - scrollY, Graphics.TOP
							| Graphics.LEFT);
			scanY++;
			scanY++;
			// notes title
			drawTiledRow(imgHeader, (scanY * data.rowHeight) - scrollY - 1, g);

			g.setColor(0, 0, 255);
			g.drawString(data.localize(50), 2,
					(scanY * data.rowHeight) - scrollY, Graphics.TOP
							| Graphics.LEFT);
			scanY++;
			rowX = 2;
			drawTiledRow(imgRow, (scanY * data.rowHeight) - scrollY - 1, g);
			j = 0;
			while (j < data.subjects[classIdx].noteCount) {
				// Notes are listed by their preview text; the full text appears only in the
				// footer.
				if (rowX + g.getFont().stringWidth(data.subjects[classIdx].notes[j].preview + ", ") > (canvasWidth - 2)) {
					// multi-line view
					scanY++;
					drawTiledRow(imgRow, (scanY * data.rowHeight) - scrollY - 1, g);
							rowX = 2;
				}
				if ((section == 2) && (noteIdx == j)) {
					g.setColor(255, 0, 0);
					ensureVisible((scanY * data.rowHeight));
				} else {
					g.setColor(0, 0, 0);
				}
				g.drawString(data.subjects[classIdx].notes[j].preview,
						rowX, (scanY * data.rowHeight) - scrollY,
						Graphics.TOP | Graphics.LEFT);
				int tmpWidth = rowX
						+ g.getFont().stringWidth(data.subjects[classIdx].notes[j].preview);
				g.setColor(0, 0, 0);
				if (j < (data.subjects[classIdx].noteCount - 1)) {
					g.drawString(", ", tmpWidth,
							(scanY * data.rowHeight) - scrollY, Graphics.TOP
									| Graphics.LEFT);
				}
				rowX = tmpWidth + g.getFont().stringWidth(", ");
				j++;
			}
			if (data.subjects[classIdx].noteCount == 0) {
				if (section == 2) {
					g.setColor(255, 0, 0);
					ensureVisible((scanY * data.rowHeight));
				} else {
					g.setColor(0, 0, 0);
				}
				g.drawString(data.localize(51), rowX,
						(scanY * data.rowHeight) - scrollY, Graphics.TOP
								| Graphics.LEFT);
			}
			scanY++;
			drawTiledRow(imgRow, (scanY * data.rowHeight) - scrollY - 1, g);
			g.setColor(255, 255, 100);
			g.drawString(
					data.localize(52) + " " + data.subjects[classIdx].noteCount,
					2, (scanY * data.rowHeight) - scrollY, Graphics.TOP
							| Graphics.LEFT);

			// selection frame
			g.setColor(255, 0, 0);
			// The frame spans the full width and one row at currentY, taken from the last
			// ensureVisible call.
			g.drawRect(0, currentY - scrollY - 1, canvasWidth - 1,
					data.rowHeight);
			
			// Footers use fixed screen positions, so they cover the scrolled content. The date box
			// starts at the text width from the right. Example: canvasWidth 176 and a 60-pixel
			// date put the grey tiles from x 114 on.
			if (section == 0
					&& data.subjects[classIdx].gradeCount > 0) {
				// footer for the grades view. displays the grade's date and
				// label
				g.setColor(200, 200, 200);
				drawTiledRowAt(imgFooter, (canvasWidth - 2)
						- g.getFont().stringWidth(data.formatDate(data.subjects[classIdx].grades[gradeIdx].timestamp)),
						canvasHeight - (data.rowHeight * 2) - 4, g);
				g.setColor(0, 0, 0);
				// renders a right-aligned item
				g.drawString(data.formatDate(data.subjects[classIdx].grades[gradeIdx].timestamp),
						canvasWidth - 1, canvasHeight
								- (data.rowHeight * 2) - 2, Graphics.TOP
								| Graphics.RIGHT);
				// The label line, drawn beneath the date box, appears only when the grade has a
				// non-empty label.
				if (!data.subjects[classIdx].grades[gradeIdx].label.equals("")) {
					// grade information
					g.setColor(200, 200, 200);
					drawTiledRow(imgFooter, canvasHeight
							- data.rowHeight - 2, g);
					g.setColor(0, 0, 0);
					g.drawString(data.subjects[classIdx].grades[gradeIdx].label, 2,
							canvasHeight - data.rowHeight, Graphics.TOP
									| Graphics.LEFT);
				}
			}
			if (section == 1
					&& data.subjects[classIdx].lessonCount > 0) {
				// The lesson footer shows just the description and only when it is not empty.
				if (!data.subjects[classIdx].lessons[lessonIdx].description.equals("")) {
					// lesson description
					g.setColor(200, 200, 200);
					drawTiledRow(imgFooter, canvasHeight - data.rowHeight - 2, g);
					g.setColor(0, 0, 0);
					g.drawString(data.subjects[classIdx].lessons[lessonIdx].description, 2,
							canvasHeight - data.rowHeight, Graphics.TOP
									| Graphics.LEFT);
				}
			}
			// The note footer always shows the date box and the full note text.
			if (section == 2
					&& data.subjects[classIdx].noteCount > 0) {
				// note text and date
				g.setColor(200, 200, 200);
				drawTiledRowAt(imgFooter, (canvasWidth - 2)
						- g.getFont().stringWidth(data.subjects[classIdx].notes[noteIdx].formatDate()),
						canvasHeight - (data.rowHeight * 2) - 4, g);
				g.setColor(0, 0, 0);
				g.drawString(data.subjects[classIdx].notes[noteIdx].formatDate(),
						canvasWidth - 1, canvasHeight
								- (data.rowHeight * 2) - 2, Graphics.TOP
								| Graphics.RIGHT);
				g.setColor(200, 200, 200);
				drawTiledRow(imgFooter, canvasHeight - data.rowHeight - 2, g);
				g.setColor(0, 0, 0);
				g.drawString(data.subjects[classIdx].notes[noteIdx].text, 2,
						canvasHeight - data.rowHeight, Graphics.TOP
								| Graphics.LEFT);
			}
			// A changed scroll or highlight requests one more paint so the list is drawn with the
			// new values.
			if (needsRedraw) {
				repaint();
			}
		}

		if (mode == 1) {
			// timetable view
			clampView();
			// clampView runs first so offsets changed by key presses are adjusted before drawing.
			int selColumn;
			int selRow;
			if (!data.swapRowsColumns) {
				selColumn = colX[slotIdx + 1];
				selRow = rowY[dayIdx + 1];
			} else {
				selColumn = rowY[dayIdx + 1];
				selRow = colX[slotIdx + 1];
			}
			// The rotated buffer is placed with its bottom at canvasHeight - offsetY; the frame
			// formula matches the rotation done in buildTimetableImage.
			if (data.rotateTimetable
					&& !System.getProperty("microedition.profiles").equals("MIDP-1.0")) {
				g.drawImage(buffer, -offsetX, canvasHeight
						- buffer.getHeight() - offsetY, Graphics.TOP
						| Graphics.LEFT);
				g.setColor(255, 0, 0);
				// draws a red rectangle over the active block
				g
						.drawRect((data.rowHeight * selRow) - offsetX
								- 1, canvasHeight
								- (data.columnWidth * selColumn)
								- data.columnWidth - offsetY - 1,
								data.rowHeight + 1,
								data.columnWidth + 1);
			} else {
				// Unrotated, the frame is one pixel larger than the cell on every side.
				g.drawImage(buffer, -offsetX, -offsetY, Graphics.TOP
						| Graphics.LEFT);
				g.setColor(255, 0, 0);
				// draws a red rectangle over the active block
				g.drawRect((data.columnWidth * selColumn) - offsetX - 1,
						(data.rowHeight * selRow) - offsetY - 1,
						data.columnWidth + 1,
						data.rowHeight + 1);
			}
			// On the header row the footer shows the slot's start and end. Lesson times are in
			// milliseconds and divided by 60000 into minutes, e.g. 29700000 becomes 495, before
			// formatMinutes.
			if (dayIdx == (-1)) {
				g.setColor(200, 200, 200);
				drawTiledRow(imgFooter, canvasHeight - data.rowHeight - 2, g);
				g.setColor(0, 0, 0);
				g.drawString(
						data.formatMinutes(data.lessonStarts[slotIdx]
								/ (60 * 1000))
								+ " - "
								+ data.formatMinutes(data.lessonEnds[slotIdx]
										/ (60 * 1000)), 2, canvasHeight
								- data.rowHeight, Graphics.TOP
								| Graphics.LEFT);
			} else {
				// The subject name footer sits on the bottom line; cell text, when present, takes
				// the line above it.
				if (data.cellSubjectIndex[dayIdx][slotIdx] > (-1)
						&& !data.subjects[data.cellSubjectIndex[dayIdx][slotIdx]].name
								.equals("")) {
					g.setColor(200, 200, 200);
					drawTiledRow(imgFooter, canvasHeight - data.rowHeight - 2, g);
					g.setColor(0, 0, 0);
					g.drawString(
							data.subjects[data.cellSubjectIndex[dayIdx][slotIdx]].name,
							2, canvasHeight - data.rowHeight, Graphics.TOP
									| Graphics.LEFT);
				}
				if (!data.cellText[dayIdx][slotIdx].equals("")) {
					g.setColor(200, 200, 200);
					drawTiledRow(imgFooter, canvasHeight - (data.rowHeight * 2)
							- 4, g);
					g.setColor(0, 0, 0);
					g.drawString(data.cellText[dayIdx][slotIdx], 2, canvasHeight
							- (data.rowHeight * 2) - 2, Graphics.TOP
							| Graphics.LEFT);
				}
			}
		}
		if (mode == 2) {
			// class select
			clampView();
			// Only entries that overlap the screen are drawn, each three rows tall: name, grade
			// count with average, and lesson count on the left with note count on the right.
			// Counts of zero are drawn in grey.
			for (int j = 0; j < data.subjectCount; j++) {
				if (((((j * data.rowHeight) * 3) - classScroll) - 1 < canvasHeight)
						&& ((((j * data.rowHeight) * 3)
								+ (data.rowHeight * 3) - classScroll) - 1 > 0)) {
					if (j == classIdx) {
						drawTiledRow(imgCellSelected, (j * data.rowHeight * 3)
								- classScroll, g);
					} else {
						drawTiledRow(imgCellLight, (j * data.rowHeight * 3)
								- classScroll, g);
					}
					g.setColor(0, 0, 255);
					g.drawString(data.subjects[j].name, 2, (j
							* data.rowHeight * 3) - classScroll + 1,
							Graphics.TOP | Graphics.LEFT);
					
					if (data.subjects[j].gradeCount > 0) {
						g.setColor(0, 0, 0);
					} else {
						g.setColor(100, 100, 100);
					}
					g.drawString("" + data.localize(53) + " "
							+ data.subjects[j].gradeCount + " ("
							+ data.subjects[j].averageText() + ")", 2, (j
							* data.rowHeight * 3) - classScroll
							+ data.rowHeight + 1, Graphics.TOP
							| Graphics.LEFT);
					if (data.subjects[j].lessonCount > 0) {
						g.setColor(0, 0, 0);
					} else {
						g.setColor(100, 100, 100);
					}
					g.drawString(data.localize(54) + " "
							+ data.subjects[j].lessonCount, 2, (j
							* data.rowHeight * 3) - classScroll
							+ (data.rowHeight * 2) + 1,
							Graphics.TOP | Graphics.LEFT);
					if (data.subjects[j].noteCount > 0) {
						g.setColor(0, 0, 0);
					} else {
						g.setColor(100, 100, 100);
					}
					g.drawString(data.localize(55) + " "
							+ data.subjects[j].noteCount, canvasWidth - 2, (j
							* data.rowHeight * 3) - classScroll
							+ (data.rowHeight * 2) + 1,
							Graphics.TOP | Graphics.RIGHT);
				}
			}
			g.setColor(255, 0, 0);
			// The frame and the footer read subjects[classIdx], so both check subjectCount first.
			if (data.subjectCount > 0) {
				// highlights the selected class
				g.drawRect(0,
						(classIdx * data.rowHeight * 3) - classScroll - 1,
						canvasWidth - 1, (data.rowHeight * 3) + 1);
			}
			if (data.subjectCount == 0) {
				g.setColor(0, 0, 0);
				g.drawString(data.localize(56), 2, 2,
						Graphics.TOP | Graphics.LEFT);
			}
			if ((data.subjectCount > 0)
					&& (!data.subjects[classIdx].note.equals(""))) {
				// display class info/note in a bar at the bottom of the screen
				g.setColor(200, 200, 200);
				drawTiledRow(imgFooter, canvasHeight - data.rowHeight - 2, g);
				g.setColor(0, 0, 0);
				g.drawString(data.subjects[classIdx].note, 2, canvasHeight
						- data.rowHeight, Graphics.TOP | Graphics.LEFT);
			}
		}
		// The large font applies only to this screen because paint sets the font again on each
		// call.
		if (mode == 3) {
			// current lesson progress screen
			g.setFont(Font.getFont(Font.FACE_MONOSPACE,
					Font.STYLE_PLAIN, Font.SIZE_LARGE));
			// Refreshes data.timeLeftText and the time fields before they are drawn.
			data.updateCurrentLesson();
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, canvasWidth, canvasHeight);
			g.setColor(255, 255, 255);
			if (!data.timeLeftText.equals("")) {
				// progress bar with time information
				g.drawString(data.timeLeftText, 5, 2, Graphics.TOP
						| Graphics.LEFT);
				g.drawRect(5, 27, canvasWidth - 10, 10);
				// The filled part is the elapsed share of canvasWidth - 10. Example: elapsed 15
				// and timeLeftMinutes 30 on a 176-pixel screen fill 15 * 166 / 45 = 55 pixels.
				g.fillRect(5, 27, (int) (((data.timeElapsed)
								* (canvasWidth - 10)) / (data.timeElapsed + data.timeLeftMinutes)),
						10);
				// The time-left string is right-aligned by hand, 5 pixels from the edge, under the
				// bar.
				g.drawString(data.timeLeftString,
						canvasWidth - 5
								- g.getFont().stringWidth(data.timeLeftString),
						39, Graphics.TOP | Graphics.LEFT);
			}
			g.drawString(data.localize(57) + " " + data.currentTimeText, 5,
					canvasHeight - 25, Graphics.TOP | Graphics.LEFT);
		}
		if (mode == 4) {
			// holiday view
			clampView();
			// Same three-row layout as the subject list: name, start-end dates, and remaining()
			// only when it is above zero.
			for (int j = 0; j < data.holidayCount; j++) {
				if (((((j * data.rowHeight) * 3) - entryScroll) - 1 < canvasHeight)
						&& ((((j * data.rowHeight) * 3)
								+ (data.rowHeight * 3) - entryScroll) - 1 > 0)) {
					if (j == entryIdx) {
						drawTiledRow(imgCellSelected, (j * data.rowHeight * 3)
								- entryScroll, g);
					} else {
						drawTiledRow(imgCellLight, (j * data.rowHeight * 3)
								- entryScroll, g);
					}
					g.setColor(0, 0, 255);
					g.drawString(data.holidays[j].name, 2, (j
							* data.rowHeight * 3) - entryScroll + 1,
							Graphics.TOP | Graphics.LEFT);
				
					g.setColor(0, 0, 0);
					g.drawString(data.formatDate(data.holidays[j].start) + "-"
							+ data.formatDate(data.holidays[j].end), 2, (j
							* data.rowHeight * 3) - entryScroll
							+ data.rowHeight + 1, Graphics.TOP | Graphics.LEFT);
					g.setColor(0, 0, 0);
					if (data.holidays[j].remaining() > 0) {
						g.drawString(data.holidays[j].remaining() + "", 2, (j
								* data.rowHeight * 3) - entryScroll
								+ (data.rowHeight * 2) + 1,
								Graphics.TOP | Graphics.LEFT);
					}
				}
			}
			g.setColor(255, 0, 0);
			if (data.holidayCount > 0) {
				g.drawRect(0, (entryIdx * data.rowHeight * 3) - entryScroll
						- 1, canvasWidth - 1, (data.rowHeight * 3) + 1);
			}
			if (data.holidayCount > 0) {
				g.setColor(200, 200, 200);
				drawTiledRow(imgFooter, canvasHeight - data.rowHeight - 2, g);
				g.setColor(0, 0, 0);
				// Day count is inclusive: the millisecond span is divided down to whole days and
				// one is added, so a holiday starting and ending the same day shows 1 and one
				// ending two days later shows 3.
				g.drawString(data.localize(58)
						+ ((data.holidays[entryIdx].end - data.holidays[entryIdx].start)
								/ 1000 / 60 / 60 / 24 + 1), 2, canvasHeight
						- data.rowHeight, Graphics.TOP | Graphics.LEFT);
			}
			if (data.holidayCount == 0) {
				g.setColor(0, 0, 0);
				g.drawString(data.localize(59), 2, 2, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
	// draws a row of tiles spanning the screen width
	public final void drawTiledRow(Image tile, int y, Graphics g) {
		// One extra tile covers the part left by integer division. Example: canvasWidth 176 and a
		// 50-pixel tile give i from 0 to 3, four tiles reaching 200 pixels.
		for (int i = 0; i <= (canvasWidth / tile.getWidth()); i++) {
			g.drawImage(tile, (i * tile.getWidth()), y, Graphics.TOP
					| Graphics.LEFT);
		}
	}

	/**
	 * Same as drawTiledRow, but the row starts at x and covers only the rest of the screen.
	 */
	public final void drawTiledRowAt(Image tile, int x, int y, Graphics g) {
		// Example: x 114 on a 176-pixel screen with a 50-pixel tile draws two tiles, from 114 and
		// from 164.
		for (int i = 0; i <= ((canvasWidth - x) / tile.getWidth()); i++) {
			g.drawImage(tile, (x + (i * tile.getWidth())), y, Graphics.TOP
					| Graphics.LEFT);
		}
	}

	/**
	 * Commands are matched by reference; keyPressed also calls this with the command fields to
	 * reuse the same actions. Every list change is saved right away through data.saveToStore.
	 */
	public final void commandAction(Command c, Displayable d) {
		// Clears any earlier message; the description and colour branches set it again when the
		// cell has no subject.
		data.message = "";
		if (c == cmdAddGrade) {
			data.gradeAddMode = true;
			data.showGradeForm();
			display.setCurrent(data.gradeForm);
		} else if (c == cmdEditGrade) {
			if (data.subjects[classIdx].gradeCount > 0) {
				data.gradeAddMode = false;
				data.showGradeForm();
				display.setCurrent(data.gradeForm);
			}
		} else if (c == cmdMoveGradeLeft) {
			if (data.subjects[classIdx].gradeCount > 0) {
				// Swaps the grade with its neighbour and moves gradeIdx with it, so the selection
				// stays on the moved grade.
				if (gradeIdx > 0) {
					Grade tmp = data.subjects[classIdx].grades[gradeIdx];
					data.subjects[classIdx].grades[gradeIdx] = data.subjects[classIdx].grades[gradeIdx - 1];
					data.subjects[classIdx].grades[gradeIdx - 1] = tmp;
					gradeIdx--;
					data.saveToStore();
					repaint();
				}
			}
		} else if (c == cmdMoveGradeRight) {
			if (data.subjects[classIdx].gradeCount > 0) {
				if (gradeIdx < (data.subjects[classIdx].gradeCount - 1)) {
					Grade tmp = data.subjects[classIdx].grades[gradeIdx];
					data.subjects[classIdx].grades[gradeIdx] = data.subjects[classIdx].grades[gradeIdx + 1];
					data.subjects[classIdx].grades[gradeIdx + 1] = tmp;
					gradeIdx++;
					data.saveToStore();
					repaint();
				}
			}
		} else if (c == cmdDeleteGrade) {
			if (data.subjects[classIdx].gradeCount > 0) {
				// Shifts later grades down one place over the deleted one before the count drops.
				for (int i = gradeIdx; i < data.subjects[classIdx].gradeCount; i++) {
					// shift the data
					data.subjects[classIdx].grades[i] = data.subjects[classIdx].grades[i + 1];
				}
				data.subjects[classIdx].gradeCount--;
				// After the last grade is deleted gradeIdx points at the new last one, or -1 when
				// none remain.
				if (gradeIdx > (data.subjects[classIdx].gradeCount - 1)) {
					gradeIdx--;
				}
				data.saveToStore();
				repaint();
			}
		}
		// notes
		if (c == cmdAddNote) {
			// Notes use the same add, edit, move and delete steps as grades, on notes, noteCount
			// and noteIdx.
			data.noteAddMode = true;
			data.showNoteForm();
			display.setCurrent(data.noteForm);
		} else if (c == cmdEditNote) {
			if (data.subjects[classIdx].noteCount > 0) {
				data.noteAddMode = false;
				data.showNoteForm();
				display.setCurrent(data.noteForm);
			}
		} else if (c == cmdMoveNoteLeft) {
			if (data.subjects[classIdx].noteCount > 0) {
				if (noteIdx > 0) {
					TextPreview tmp = data.subjects[classIdx].notes[noteIdx];
					data.subjects[classIdx].notes[noteIdx] = data.subjects[classIdx].notes[noteIdx - 1];
					data.subjects[classIdx].notes[noteIdx - 1] = tmp;
					noteIdx--;
					data.saveToStore();
					repaint();
				}
			}
		} else if (c == cmdMoveNoteRight) {
			if (data.subjects[classIdx].noteCount > 0) {
				if (noteIdx < (data.subjects[classIdx].noteCount - 1)) {
					TextPreview tmp = data.subjects[classIdx].notes[noteIdx];
					data.subjects[classIdx].notes[noteIdx] = data.subjects[classIdx].notes[noteIdx + 1];
					data.subjects[classIdx].notes[noteIdx + 1] = tmp;
					noteIdx++;
					data.saveToStore();
					repaint();
				}
			}
		} else if (c == cmdDeleteNote) {
			if (data.subjects[classIdx].noteCount > 0) {
				for (int i = noteIdx; i < data.subjects[classIdx].noteCount; i++) {
					data.subjects[classIdx].notes[i] = data.subjects[classIdx].notes[i + 1];
				}
				data.subjects[classIdx].noteCount--;
				if (noteIdx > (data.subjects[classIdx].noteCount - 1)) {
					noteIdx--;
				}
				data.saveToStore();
				repaint();
			}
		}
		// The cell tables are rebuilt before the grid is shown; with lessons present the grid
		// selection jumps to the day and period of the selected lesson.
		if (c == cmdShowTimetable) {
			data.rebuildCellTables();
			if (data.subjects[classIdx].lessonCount > 0) {
				slotIdx = data.subjects[classIdx].lessons[lessonIdx].period;
				dayIdx = data.subjects[classIdx].lessons[lessonIdx].dayIndex;
			}
			updateMenu(1);
		}
		if (c == cmdBackFromSubject) {
			updateMenu(returnMode);
		}
		if (c == cmdShowSubject) {
			// Only a day row whose cell has a subject opens that subject; header rows and empty
			// cells do nothing.
			if ((dayIdx > (-1))
					&& (data.cellSubjectIndex[dayIdx][slotIdx] != (-1))) {
				classIdx = data.cellSubjectIndex[dayIdx][slotIdx];
				section = 1;
				// Selects the last grade, which gives -1 when there is none, and the first note.
				// lessonIdx points to the lesson held in this exact day and slot, or falls back to 0.
				gradeIdx = data.subjects[classIdx].gradeCount - 1;
				// section is set to 1 above so the lessons part has focus, with the lesson that
				// matches the cell highlighted.
				lessonIdx = 0;
				noteIdx = 0;
				for (int j = 0; j < data.subjects[classIdx].lessonCount; j++) {
					if ((data.subjects[classIdx].lessons[j].dayIndex == dayIdx)
							&& (data.subjects[classIdx].lessons[j].period == slotIdx)) {
						lessonIdx = j;
						break;
					}
				}
				returnMode = 1;
				updateMenu(0);
			}
		}
		// The list always opens at its first subject.
		if (c == cmdShowSubjects) {
			classIdx = 0;
			updateMenu(2);
		}
		if (c == cmdChangeSubject) {
			// Changing the subject of a cell needs a day row; the header row is ignored.
			if (dayIdx > (-1)) {
				data.showSubjectSelectForm();
				display.setCurrent(data.subjectList);
			}
		}
		if (c == cmdChangeDescription) {
			if (dayIdx > (-1)) {
				// Text and colour belong to a cell's subject, so an empty cell only sets
				// data.message.
				if (data.cellSubjectIndex[dayIdx][slotIdx] > (-1)) {
					data.showCellTextForm();
					display.setCurrent(data.cellTextForm);
				} else {
					data.message = data.localize(60);
				}
			}
		}
		// Available from any grid position, including the header row.
		if (c == cmdChangeTime) {
			data.showLessonTimeForm();
			display.setCurrent(data.lessonTimeForm);
		}
		if (c == cmdChangeColor) {
			if (dayIdx > (-1)) {
				if (data.cellSubjectIndex[dayIdx][slotIdx] > (-1)) {
					data.showCellColorForm();
					display.setCurrent(data.colorForm);
				} else {
					data.message = data.localize(227);
				}
			}
		}
		if (c == cmdShowTimeLeft) {
			// A new timer and thread start each time this screen opens.
			repaintTimer = new RepaintTimer(this, data);
			repaintThread = new Thread(repaintTimer);
			repaintThread.start();
			updateMenu(3);
		}
		if (c == cmdOpenList) {
			data.showMainMenu();
		}
		if (c == cmdShowSettings) {
			data.showSettingsForm();
			display.setCurrent(data.settingsForm);
		}
		if (c == cmdShowAbout) {
			data.showAboutForm();
			display.setCurrent(data.aboutForm);
		}
		if (c == cmdExit) {
			data.exitApp();
		}
		// class table edit
		if (c == cmdAddSubject) {
			// Subject list commands: add, edit, sort, move and delete work on data.subjects at
			// classIdx, and edit and sort need at least one subject.
			data.subjectAddMode = true;
			data.showSubjectForm();
			display.setCurrent(data.subjectForm);
		} else if (c == cmdEditSubject) {
			if (data.subjectCount > 0) {
				data.subjectAddMode = false;
				data.showSubjectForm();
				display.setCurrent(data.subjectForm);
			}
		}
		if (c == cmdSortSubjects) {
			if (data.subjectCount > 0) {
				data.showSortMenu();
			}
		} else if (c == cmdMoveSubjectUp) {
			if (data.subjectCount > 0) {
				// The swap keeps classIdx on the moved subject; updateMenu(mode) redraws the list
				// with the new order.
				if (classIdx > 0) {
					Subject tmp = data.subjects[classIdx];
					data.subjects[classIdx] = data.subjects[classIdx - 1];
					data.subjects[classIdx - 1] = tmp;
					classIdx--;
					data.saveToStore();
					updateMenu(mode);
				}
			}
		} else if (c == cmdMoveSubjectDown) {
			if (data.subjectCount > 0) {
				if (classIdx < (data.subjectCount - 1)) {
					Subject tmp = data.subjects[classIdx];
					data.subjects[classIdx] = data.subjects[classIdx + 1];
					data.subjects[classIdx + 1] = tmp;
					classIdx++;
					data.saveToStore();
					updateMenu(mode);
				}
			}
		} else if (c == cmdDeleteSubject) {
			if (data.subjectCount > 0) {
				// Later subjects shift down one place and classIdx is clamped to the new last
				// index.
				for (int i = classIdx; i < (data.subjectCount - 1); i++) {
					data.subjects[i] = data.subjects[i + 1];
				}
				data.subjectCount--;
				if (classIdx > (data.subjectCount - 1)) {
					classIdx--;
				}
				data.saveToStore();
				updateMenu(mode);
			}
		} else if (c == cmdBackToTimetable) {
			// Cell tables are rebuilt on the way back so edits made in the list show up in the
			// grid.
			data.rebuildCellTables();
			updateMenu(1);
		} else if (c == cmdOpenSubject) {
			// Opens the subject with the last grade selected and the first lesson and note;
			// section keeps its earlier value.
			if (data.subjectCount > 0) {
				gradeIdx = data.subjects[classIdx].gradeCount - 1;
				lessonIdx = 0;
				noteIdx = 0;
				returnMode = 2;
				updateMenu(0);
			}
		} else if (c == cmdShowHolidays) {
			// Opens the holiday list on the first holiday whose remaining() is not negative.
			selectFirstEntry();
			updateMenu(4);
		} else if (c == cmdStopTimeLeft) {
			// Setting stopped is the only signal sent to the running timer before both references
			// are dropped.
			repaintTimer.stopped = true;
			repaintThread = null;
			repaintTimer = null;
			updateMenu(1);
		} else if (c == cmdAddEvent) {
			data.holidayAddMode = true;
			data.showHolidayForm();
			display.setCurrent(data.holidayForm);
		} else if (c == cmdEditEvent) {
			if (data.holidayCount > 0) {
				data.holidayAddMode = false;
				data.showHolidayForm();
				display.setCurrent(data.holidayForm);
			}
		} else if (c == cmdDeleteEvent) {
			// Later holidays shift down one place and entryIdx is clamped to the new last index.
			if (data.holidayCount > 0) {
				for (int i = entryIdx; i < (data.holidayCount - 1); i++) {
					data.holidays[i] = data.holidays[i + 1];
				}
				data.holidayCount--;
				if (entryIdx > (data.holidayCount - 1)) {
					entryIdx--;
				}
				data.saveToStore();
				updateMenu(mode);
			}
		} else if (c == cmdBackEvents) {
			updateMenu(1);
		}
		// starts a background refresh task after every command
		data.backgroundTask = new DelayedRefresh(
				data);
		// This runs for every command, matched or not, and replaces data.backgroundThread with a
		// new started thread each time.
		data.backgroundThread = new Thread(
				data.backgroundTask);
		data.backgroundThread.start();
	}

	// resizes an image
	public final Image scaleImage(Image src, int newWidth, int newHeight) {
		// Nearest-neighbour scaling: each target pixel copies the source pixel at the proportional
		// position, with no blending.
		int[] original = new int[src.getWidth() * src.getHeight()];
		src.getRGB(original, 0, src.getWidth(), 0, 0, src.getWidth(), src
				.getHeight());
		int w = newWidth;
		int h = newHeight;
		int[] scaled = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// srcY is already a row offset into the pixel array. Example: a 10x10 source
				// scaled to height 30 maps y 15 to row 5, offset 50.
				int srcY = ((y * src.getHeight()) / h) * src.getWidth();
				int srcX = (x * src.getWidth()) / w;
				scaled[(y * w) + x] = original[srcY + srcX];
			}
		}
		// processAlpha is false, so the scaled image is opaque.
		return Image.createRGBImage(scaled, w, h, false);
	}

	/**
	 * Held keys repeat the press action, so selections keep moving.
	 */
	public final void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	// the negative key codes are device-specific direction and select keys,
	// the positive ones are number pad keys
	public final void keyPressed(int keyCode) {
		// The subject view uses up and down to cycle section and left and right to move within it;
		// each action accepts a direction key code, its other code and a number-pad key.
		if (mode == 0) {
			if ((keyCode == -1)
					|| (keyCode == -59) || (keyCode == Canvas.KEY_NUM2)) {
				// section wraps through 0 .. sectionCount - 1, and updateMenu swaps in the
				// commands of the new section.
				section--;
				if (section < 0) {
					section = sectionCount - 1;
				}
				updateMenu(mode);
			}
			if ((keyCode == -2)
					|| (keyCode == -60)
					|| (keyCode == Canvas.KEY_NUM8)) {
				section++;
				if (section > (sectionCount - 1)) {
					section = 0;
				}
				updateMenu(mode);
			}
			// Left and right stop at the ends instead of wrapping.
			if ((keyCode == -3)
					|| (keyCode == -61) || (keyCode == Canvas.KEY_NUM4)) {
				if (section == 0) {
					gradeIdx--;
					if (gradeIdx < 0) {
						gradeIdx = 0;
					}
				}
				if (section == 1) {
					lessonIdx--;
					if (lessonIdx < 0) {
						lessonIdx = 0;
					}
				}
				if (section == 2) {
					noteIdx--;
					if (noteIdx < 0) {
						noteIdx = 0;
					}
				}
			}
			if ((keyCode == -4)
					|| (keyCode == -62) || (keyCode == Canvas.KEY_NUM6)) {
				if (section == 0) {
					gradeIdx++;
					// Clamping to count - 1 leaves the index at -1 for an empty list.
					if (gradeIdx > (data.subjects[classIdx].gradeCount - 1)) {
						gradeIdx = data.subjects[classIdx].gradeCount - 1;
					}
				}
				if (section == 1) {
					lessonIdx++;
					if (lessonIdx > (data.subjects[classIdx].lessonCount - 1)) {
						lessonIdx = data.subjects[classIdx].lessonCount - 1;
					}
				}
				if (section == 2) {
					noteIdx++;
					if (noteIdx > (data.subjects[classIdx].noteCount - 1)) {
						noteIdx = data.subjects[classIdx].noteCount - 1;
					}
				}
			}
			// Select edits the highlighted grade or note, or adds one when the list is empty; on
			// lessons it jumps to the grid.
			if ((keyCode == -26)
					|| (keyCode == -5) || (keyCode == Canvas.KEY_NUM5)) {
				if (section == 0) {
					if (data.subjects[classIdx].gradeCount > 0) {
						commandAction(cmdEditGrade, this);
					} else {
						commandAction(cmdAddGrade, this);
					}
				}
				if (section == 1) {
					commandAction(cmdShowTimetable, this);
				}
				if (section == 2) {
					if (data.subjects[classIdx].noteCount > 0) {
						commandAction(cmdEditNote, this);
					} else {
						commandAction(cmdAddNote, this);
					}
				}
			}
		} else if (mode == 1) { // timetable
			// Star, 0 and pound are shortcuts to the subject list, holiday list and time-left
			// screen.
			if (keyCode == Canvas.KEY_STAR) {
				// go to the selection screen
				commandAction(cmdShowSubjects, this);
			}
			if (keyCode == Canvas.KEY_NUM0) {
				// show the event screen
				commandAction(cmdShowHolidays, this);
			}
			if (keyCode == Canvas.KEY_POUND) {
				commandAction(cmdShowTimeLeft, this);
			}
			// Arrow meaning depends on layout. Unrotated and unswapped, up and down change the day
			// and left and right the slot. Swapping puts days on left and right. Rotation turns
			// each direction a quarter turn, so rotated without a swap, left goes to the earlier
			// day.
			boolean isRotated = data.rotateTimetable
					&& !System.getProperty("microedition.profiles").equals(
							"MIDP-1.0");
			boolean isSwapped = data.swapRowsColumns;
			boolean arrowUp = (keyCode == -1)
					|| (keyCode == -59) || (keyCode == Canvas.KEY_NUM2);
			boolean arrowDown = (keyCode == -2)
					|| (keyCode == -60) || (keyCode == Canvas.KEY_NUM8);
			boolean arrowLeft = (keyCode == -3)
					|| (keyCode == -61) || (keyCode == Canvas.KEY_NUM4);
			boolean arrowRight = (keyCode == -4)
					|| (keyCode == -62) || (keyCode == Canvas.KEY_NUM6);
			if ((!isRotated && !isSwapped && arrowUp)
					|| (isRotated && !isSwapped && arrowLeft)
					|| (!isRotated && isSwapped && arrowLeft)
					|| (isRotated && isSwapped && arrowDown)) {
				dayIdx--;
				// The header row -1 sits between the last and first day: up from day 0 goes to -1,
				// and up from -1 goes to the last day and then skips hidden days backwards.
				// Example: last day 13 hidden and 12 shown ends on 12.
				if (dayIdx < (-1)) {
					dayIdx = data.cellSubjectIndex.length - 1;
				}
				// When every earlier day is hidden, the skip stops at the header row.
				if (dayIdx > (-1)) {
					// skip days that are not visible
					while (!data.visibleDays[dayIdx]) {
						dayIdx--;
						if (dayIdx < (-1)) {
							dayIdx = -1;
						}
						if (dayIdx == (-1)) {
							break;
						}
					}
				}
			}
			if ((!isRotated && !isSwapped && arrowDown)
					|| (isRotated && !isSwapped && arrowRight)
					|| (!isRotated && isSwapped && arrowRight)
					|| (isRotated && isSwapped && arrowUp)) {
				dayIdx++;
				// Moving on past the last day lands on the header row, and hidden days are skipped
				// forwards.
				if (dayIdx > (data.cellSubjectIndex.length - 1)) {
					dayIdx = -1;
				}
				if (dayIdx > (-1)) {
					// skip days that are not visible
					while (!data.visibleDays[dayIdx]) {
						dayIdx++;
						if (dayIdx > (data.cellSubjectIndex.length - 1)) {
							dayIdx = -1;
						}
						if (dayIdx == (-1)) {
							break;
						}
					}
				}
			}
			// Slots wrap within firstLesson..lastLesson and never stop on the header column.
			if ((!isRotated && !isSwapped && arrowLeft)
					|| (isRotated && !isSwapped && arrowDown)
					|| (!isRotated && isSwapped && arrowUp)
					|| (isRotated && isSwapped && arrowLeft)) {
				slotIdx--;
				if (slotIdx < data.firstLesson) {
					slotIdx = data.lastLesson;
				}
			}
			if ((!isRotated && !isSwapped && arrowRight)
					|| (isRotated && !isSwapped && arrowUp)
					|| (!isRotated && isSwapped && arrowDown)
					|| (isRotated && isSwapped && arrowRight)) {
				slotIdx++;
				if (slotIdx > data.lastLesson) {
					slotIdx = data.firstLesson;
				}
			}
			// Select opens a filled cell's subject, picks a subject for an empty cell, or edits
			// lesson times on the header row.
			if ((keyCode == -26)
					|| (keyCode == -5) || (keyCode == Canvas.KEY_NUM5)) {
				if (dayIdx > (-1)) {
					if (data.cellSubjectIndex[dayIdx][slotIdx] != (-1)) {
						commandAction(cmdShowSubject, this);
					} else {
						commandAction(cmdChangeSubject, this);
					}
				} else {
					commandAction(cmdChangeTime, this);
				}
			}
		} else if (mode == 2) {
			// class select
			if ((keyCode == -1)
					|| (keyCode == -59) || (keyCode == Canvas.KEY_NUM2)) {
				// The list wraps at both ends; with no subjects it gives -1, and paint reads the
				// selected subject only when subjectCount is above zero.
				classIdx--;
				if (classIdx < 0) {
					classIdx = data.subjectCount - 1;
				}
			}
			if ((keyCode == -2)
					|| (keyCode == -60)
					|| (keyCode == Canvas.KEY_NUM8)) {
				classIdx++;
				if (classIdx > (data.subjectCount - 1)) {
					classIdx = 0;
				}
			}
			// Select opens the subject, or starts adding one when the list is empty.
			if ((keyCode == -26)
					|| (keyCode == -5) || (keyCode == Canvas.KEY_NUM5)) {
				if (data.subjectCount > 0) {
					commandAction(cmdOpenSubject, this);
				} else {
					commandAction(cmdAddSubject, this);
				}
			}
		} else if (mode == 4) {
			// holiday select
			if ((keyCode == -1)
					|| (keyCode == -59) || (keyCode == Canvas.KEY_NUM2)) {
				// Holiday selection wraps the same way as the subject list.
				entryIdx--;
				if (entryIdx < 0) {
					entryIdx = data.holidayCount - 1;
				}
			}
			if ((keyCode == -2)
					|| (keyCode == -60)
					|| (keyCode == Canvas.KEY_NUM8)) {
				entryIdx++;
				if (entryIdx > (data.holidayCount - 1)) {
					entryIdx = 0;
				}
			}
			if ((keyCode == -26)
					|| (keyCode == -5) || (keyCode == Canvas.KEY_NUM5)) {
				if (data.holidayCount > 0) {
					commandAction(cmdEditEvent, this);
				} else {
					commandAction(cmdAddEvent, this);
				}
			}
		}
		// Repaints after every key, even unhandled ones.
		repaint();
	}

	/**
	 * Releases are ignored; all handling happens on press and repeat.
	 */
	public final void keyReleased(int keyCode) {
	}
}
