/*
 * Stand-in for com.hellomoto.fullscreen.FullCn, a full-screen Canvas base class from outside code
 * that no registry serves. It holds only what XList calls: a key release reaches KEYRELEASED.
 */
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas {

	protected void keyReleased(int keyCode) {
		KEYRELEASED(keyCode);
	}

	protected void KEYRELEASED(int keyCode) {
	}
}
