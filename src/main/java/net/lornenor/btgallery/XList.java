/*
 * Keeps an ordered Vector of rows and paints them on its canvas as a scrolling list with an
 * optional header and a scrollbar. Each row holds a left text, an optional right-aligned text, an
 * image, a select flag and a separator flag. The mutators keep highlight_row in step with inserts
 * and deletes and then repaint. paint records in last_row the last row that fit, and key handling
 * reads that value to decide how far to scroll, so scrolling follows the most recent paint. Images
 * are stored and returned, but paint does not draw them.
 */
package net.lornenor.btgallery;

import com.hellomoto.fullscreen.FullCn;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class XList extends FullCn {

	/**
	 * One row: s1 is drawn left-aligned, s2 right-aligned, and line asks paint for a separator
	 * under the row.
	 */
	private final class XItem {

		String s1 = null;
		String s2 = null;
		boolean select;
		Image img;
		boolean line = false;

		public XItem(String s1, String s2, Image img) {
			this.s1 = s1;
			this.s2 = s2;
			this.img = img;
		}
	}

	Vector list;

	/**
	 * Index of the first row painted below the header.
	 */
	int first_row = 0;

	/**
	 * Index of the highlighted row, or -1 when no row is highlighted.
	 */
	int highlight_row = -1;

	/**
	 * Written by paint with the last row it drew; the down key compares against it to decide when
	 * to scroll.
	 */
	int last_row = 0;

	XItem header = null;

	/**
	 * Kept here because KEYRELEASED calls the listener directly for fire and game keys.
	 */
	CommandListener xlistener = null;

	/**
	 * Same object as List.SELECT_COMMAND, so one listener can handle this list and a List with the
	 * same comparison.
	 */
	public final static Command SELECT_COMMAND = List.SELECT_COMMAND;

	public XList() {
		list = new Vector();
	}

	/**
	 * Indexed by GAME_A to GAME_D in that order; only GAME_A is enabled, so it acts like fire.
	 */
	static final boolean[] actions = new boolean[] { true, false, false, false };

	public void paint(Graphics g) {
		Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
				Font.SIZE_MEDIUM);
		int fh = f.getHeight();
		int w = this.getWidth();
		int h = this.getHeight();
		int y = 0;

		g.setColor(0x00ffffff);
		g.fillRect(0, 0, w, h);

		// The header takes one line: both texts share the baseline y = fh, and the rows start
		// below it.
		if (header != null) {
			y += fh;
			g.setColor(230, 230, 230);
			g.fillRoundRect(0, 0, w - 4, fh, 4, 4);
			g.setColor(0);

			if (header.s1 != null) {
				g.drawString(header.s1, 1, y, Graphics.LEFT | Graphics.BOTTOM);
			}

			if (header.s2 != null) {
				g.drawString(header.s2, w - 4, y, Graphics.RIGHT
						| Graphics.BOTTOM);
			}
		}
		for (int row = first_row; row < list.size(); row++) {
			XItem e = (XItem) list.elementAt(row);

			int rh = 0;
			boolean singleLine = false;
			String[] c1 = null;
			String[] c2 = null;
			if (e.s1 != null) {
				c1 = breakup(e.s1, w, f);
				rh += c1.length * fh;
			}
			if (e.s2 != null) {
				c2 = breakup(e.s2, w, f);
				// When both texts wrap to one line each and fit side by side, s2 shares s1's line.
				// Example: w = 176, s1 width 28, s2 width 7 gives 35 <= 176, so rh stays one line.
				singleLine = c1 != null && c1.length == 1 && c2.length == 1
						&& (f.stringWidth(c1[0]) + f.stringWidth(c2[0])) <= w;
				if (!singleLine)
					rh += c2.length * fh;
			}

			// The band is filled from the row's top using the height computed above, and the text
			// on it is drawn in white.
			if (highlight_row != -1 && row == highlight_row) {
				// highlight
				g.setColor(96, 96, 255);
				g.fillRect(0, y, w, rh);
				g.setColor(0x00ffffff);
			} else {
				g.setColor(0);
			}

			// y advances before each line because strings are anchored at their bottom edge.
			if (c1 != null) {
				for (int i = 0; i < c1.length; i++) {
					y += fh;
					g.drawString(c1[i], 1, y, Graphics.LEFT | Graphics.BOTTOM);
				}
			}

			if (c2 != null) {
				if (!singleLine) {
					for (int i = 0; i < c2.length; i++) {
						y += fh;
						g.drawString(c2[i], w - 4, y, Graphics.RIGHT
								| Graphics.BOTTOM);
					}
				} else {
					// On a shared line y already marks the bottom of s1's line, so s2 is drawn
					// without advancing.
					g.drawString(c2[0], w - 4, y, Graphics.RIGHT
							| Graphics.BOTTOM);
				}
			}

			// The separator lies on the row's bottom edge: a black line with a grey line one pixel
			// below.
			if (e.line) {
				g.setColor(0);
				g.drawLine(0, y, w, y);
				g.setColor(128, 128, 128);
				g.drawLine(0, y + 1, w, y + 1);
			}
			// Stops when another line would not fit; last_row still names this row because it was
			// drawn.
			if ((y + fh) > h) {
				last_row = row;
				break;
			}
			last_row = row;
		}

		// draw scroll
		if (list.size() > 0) {
			int x2 = w - 3;
			g.setColor(0x00ffffff);
			g.fillRect(x2 - 1, 0, 4, h);
			g.setColor(168, 168, 255);
			g.fillRect(x2, 2, 3, h - 2);
			g.setColor(96, 96, 255);

			// Thumb position and length are proportional to rows, not pixels. Example: h = 202, 20
			// rows, first_row 5 and last_row 9 give y2 = 5 * 200 / 20 = 50 and h2 = 5 * 200 / 20 =
			// 50.
			int y2 = first_row * (h - 2) / list.size();
			int h2 = (last_row - first_row + 1) * (h - 2) / list.size();
			g.fillRect(x2, y2, 3, h2);
		}
	}

	// PUBLIC APIS

	public int size() {
		return list.size();
	}

	public String getString(int idx) {
		return ((XItem) list.elementAt(idx)).s1;
	}

	public Image getImage(int idx) {
		return ((XItem) list.elementAt(idx)).img;
	}

	public int append(String s, Image i) {
		return append(s, null, i);
	}

	public void insert(int idx, String string, Image image) {
		list.insertElementAt(new XItem(string, null, image), idx);
		// A row inserted at or above the highlight pushes it down one, so the same item stays
		// highlighted; with no highlight (-1) nothing changes.
		if (idx <= highlight_row)
			highlight_row++;
		this.repaint();
	}

	public void delete(int idx) {
		// After removal, a deleted highlighted row moves the highlight to row 0 and sets its
		// select flag; a deleted row above the highlight shifts it up one.
		list.removeElementAt(idx);
		// update selection
		if (idx == highlight_row) {
			if (list.size() == 0) {
				highlight_row = -1;
			} else {
				highlight_row = 0;
				((XItem) list.elementAt(0)).select = true;
			}
		} else if (idx < highlight_row) {
			highlight_row--;
		}
		this.repaint();
	}

	public void set(int i, String s, Image img) {
		set(i, s, null, img);
	}

	public boolean isSelected(int idx) {
		return ((XItem) list.elementAt(idx)).select;
	}

	/**
	 * Returns the first row whose select flag is set, or -1; this reads the flags, not
	 * highlight_row.
	 */
	public int getSelectedIndex() {
		for (int i = 0; i < list.size(); i++) {
			XItem item = (XItem) list.elementAt(i);
			if (item.select)
				return i;
		}
		return -1;
	}

	/**
	 * Clearing the flag leaves highlight_row unchanged; setting it moves the highlight without
	 * clearing other rows' flags.
	 */
	public void setSelectedIndex(int i, boolean b) {
		XItem item = (XItem) list.elementAt(i);
		item.select = b;
		if (b)
			this.highlight_row = i;
		this.repaint();
	}

	public String getString2(int idx) {
		return ((XItem) list.elementAt(idx)).s2;
	}

	public void deleteAll() {
		list.removeAllElements();
		first_row = 0;
		last_row = 0;
		highlight_row = -1;
		this.repaint();
	}

	public void set(int i, String s1, String s2, Image img) {
		XItem it = (XItem) list.elementAt(i);
		it.s1 = s1;
		it.s2 = s2;
		it.img = img;
		// The item was changed in place; setElementAt stores the same object back.
		list.setElementAt(it, i);
		this.repaint();
	}

	/**
	 * Returns the new row's index; the first row appended to an empty list becomes highlighted and
	 * selected.
	 */
	public int append(String s1, String s2, Image img) {
		int idx = list.size();

		XItem e = new XItem(s1, s2, img);

		if (idx == 0) {
			highlight_row = 0;
			e.select = true;
		}

		list.addElement(e);

		this.repaint();
		return idx;
	}

	public void setHeader(String s1, String s2, Image img) {
		this.header = new XItem(s1, s2, img);

		this.repaint();
	}

	/**
	 * Marks the most recently appended row; does nothing on an empty list and does not repaint.
	 */
	public void addLine() {
		int idx = list.size() - 1;
		if (idx < 0)
			return;
		XItem item = (XItem) list.elementAt(idx);
		item.line = true;
	}

	/**
	 * Clears the highlight and scroll position without touching select flags or repainting.
	 */
	public void showTop() {
		first_row = 0;
		highlight_row = -1;
		last_row = 0;
	}

	// splits text at spaces into lines that fit within the given width
	private final String[] breakup(String text, int w, Font font) {
		Vector v = new Vector();
		int last_sp = -1;
		int start = 0;

		// last_sp is the last space known to end a fitting line and start is where the current
		// line begins. Example with room for "aa bb" but not "aa bb cc": "aa bb cc dd" fails at
		// the space at 8, breaks back at 5 giving "aa bb", then adds the tail "cc dd".
		while (true) {
			int sp = text.indexOf(' ', last_sp + 1);
			// Everything after the last break becomes the final line; text without spaces gives a
			// one-element array.
			if (sp == -1) {
				v.addElement(text.substring(start));
				break;
			}

			// Width is checked against w - 4, the x where right-aligned text ends and the
			// scrollbar begins.
			if (font.substringWidth(text, start, sp - start) > w - 4) {
				// a word wider than the line on its own gets a line of its own
				if (last_sp <= start)
					last_sp = sp;
				v.addElement(text.substring(start, last_sp));
				// The new line starts after the breaking space, and last_sp = start records that
				// no space on it has fit yet.
				start = last_sp + 1;
				last_sp = start;
				continue;
			} else {
				last_sp = sp;
			}
		}

		String[] array = new String[v.size()];
		v.copyInto(array);
		return array;
	}

	// EVENTS

	protected void KEYRELEASED(int keyCode) {

		// Up moves the highlight one row, clearing the old flag; if it moves above first_row the
		// view scrolls so it is the top row.
		if (getGameAction(keyCode) == Canvas.UP) {
			if (highlight_row > 0) {
				XItem item = (XItem) list.elementAt(highlight_row);
				item.select = false;

				highlight_row--;
				item = (XItem) list.elementAt(highlight_row);
				item.select = true;

				if (highlight_row <= first_row) {
					first_row = highlight_row;
				}
			}
		} else if (getGameAction(keyCode) == Canvas.DOWN) {
			// Down with no highlight (-1) goes to row 0.
			if (highlight_row < list.size() - 1) {
				if (highlight_row > -1) {
					XItem item = (XItem) list.elementAt(highlight_row);
					item.select = false;
				}

				highlight_row++;
				XItem item = (XItem) list.elementAt(highlight_row);
				item.select = true;

				// Scrolling down keeps the visible row count from the last paint. Example:
				// first_row 0, last_row 4, moving to row 5 sets first_row = 5 - 4 = 1.
				if (highlight_row > last_row) {
					first_row = highlight_row - (last_row - first_row);
				}
			}
		} else if (getGameAction(keyCode) == Canvas.FIRE) {
			if (xlistener != null) {
				xlistener.commandAction(SELECT_COMMAND, this);
			}

		} else if (getGameAction(keyCode) == Canvas.GAME_A) {
			if (xlistener != null && actions[0]) {
				xlistener.commandAction(SELECT_COMMAND, this);
			}
		} else if (getGameAction(keyCode) == Canvas.GAME_B) {
			if (xlistener != null && actions[1]) {
				xlistener.commandAction(SELECT_COMMAND, this);
			}
		} else if (getGameAction(keyCode) == Canvas.GAME_C) {
			if (xlistener != null && actions[2]) {
				xlistener.commandAction(SELECT_COMMAND, this);
			}
		} else if (getGameAction(keyCode) == Canvas.GAME_D) {
			if (xlistener != null && actions[3]) {
				xlistener.commandAction(SELECT_COMMAND, this);
			}
		}

		// Every key repaints, handled or not, and is then passed to the superclass.
		this.repaint();

		super.KEYRELEASED(keyCode);
	}

	/**
	 * Stored for direct key dispatch and also registered with the superclass so menu commands
	 * reach the same listener.
	 */
	public void setCommandListener(CommandListener listener) {
		xlistener = listener;
		super.setCommandListener(listener);
	}

}
