/*
 * Drives XList directly through its key handler and paint. It checks scrolling, where the
 * highlight goes after inserts and deletes, word wrapping, and which key fires select.
 */
package net.lornenor.btgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.lornenor.btgallery.browser.Phone;

import org.junit.BeforeClass;
import org.junit.Test;

public class XListTest {

	@BeforeClass
	public static void startPhone() throws Exception {
		// a Canvas needs the emulated phone
		Phone.start(true);
	}

	static XList list(int rows) {
		XList list = new XList();
		for (int i = 0; i < rows; i++) {
			list.append("row " + i, null);
		}
		return list;
	}

	/**
	 * Each press goes to KEYRELEASED with the key code the list maps to the game action.
	 */
	static void press(XList list, int gameAction, int times) {
		for (int i = 0; i < times; i++) {
			list.KEYRELEASED(list.getKeyCode(gameAction));
		}
	}

	@Test
	public void movingPastTheVisibleRowsScrolls() {
		XList list = list(40);
		// Painting once sets last_row, the last row that fits on screen.
		list.paint(Image.createImage(list.getWidth(), list.getHeight())
				.getGraphics());
		int last = list.last_row;
		assertTrue(last > 0 && last < 39);

		// Moving down to the last visible row does not scroll; one step further scrolls by one
		// row. The same holds upwards from the first visible row.
		press(list, Canvas.DOWN, last);
		assertEquals(0, list.first_row);
		press(list, Canvas.DOWN, 1);
		assertEquals(last + 1, list.getSelectedIndex());
		assertEquals(1, list.first_row);

		press(list, Canvas.UP, last);
		assertEquals(1, list.first_row);
		press(list, Canvas.UP, 1);
		assertEquals(0, list.getSelectedIndex());
		assertEquals(0, list.first_row);
	}

	@Test
	public void deletingTheHighlightedRowHighlightsTheFirst() {
		XList list = list(3);
		press(list, Canvas.DOWN, 2);

		// Row 2 is highlighted, so deleting it moves the highlight to row 0; once all rows are
		// gone the highlight is -1.
		list.delete(2);
		assertEquals(0, list.highlight_row);
		assertEquals(0, list.getSelectedIndex());

		list.delete(0);
		list.delete(0);
		assertEquals(-1, list.highlight_row);
	}

	@Test
	public void insertingOrDeletingAboveTheHighlightKeepsIt() {
		XList list = list(3);
		press(list, Canvas.DOWN, 2);

		// The insert moves the highlight from 2 to 3, so it stays on the same text, and UP then
		// lands on 2.
		list.insert(0, "new", null);
		assertEquals("row 2", list.getString(list.highlight_row));
		press(list, Canvas.UP, 1);
		assertEquals(2, list.getSelectedIndex());

		list.delete(0);
		assertEquals("row 1", list.getString(list.highlight_row));
	}

	@Test
	public void aWordWiderThanTheLineGetsALineOfItsOwn() {
		String word = "W";
		XList list = list(0);
		// The word grows until it is wider than the list in the monospace medium font, one W past
		// what fits.
		while (Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
				Font.SIZE_MEDIUM).stringWidth(word) <= list.getWidth()) {
			word += "W";
		}
		list.append(word + " c", null);
		list.append("a " + word + " b", null);

		final Vector drawn = new Vector();
		// Records each string drawn, in drawing order.
		list.paint(new Graphics() {
			public void drawString(String s, int x, int y, int anchor) {
				drawn.addElement(s);
			}
		});
		assertEquals("[" + word + ", c, a, " + word + ", b]", drawn.toString());
	}

	@Test
	public void onlyGameAFiresSelect() {
		final Vector fired = new Vector();
		XList list = list(1);
		list.setCommandListener(new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				fired.addElement(c);
			}
		});

		// B, C and D fire nothing; only A sends SELECT_COMMAND to the listener.
		press(list, Canvas.GAME_B, 1);
		press(list, Canvas.GAME_C, 1);
		press(list, Canvas.GAME_D, 1);
		assertEquals(0, fired.size());
		press(list, Canvas.GAME_A, 1);
		assertEquals(1, fired.size());
		assertEquals(XList.SELECT_COMMAND, fired.elementAt(0));
	}
}
