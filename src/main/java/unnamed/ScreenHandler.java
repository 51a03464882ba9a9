/*
 * Receives a screen's key, pointer, visibility and paint callbacks, matching the lcdui Canvas
 * event methods so one object can take over a canvas's input and drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface ScreenHandler {
	void keyPressed(int keyCode);
	void keyRepeated(int keyCode);
	void keyReleased(int keyCode);
	void pointerPressed(int x, int y);
	void pointerReleased(int x, int y);
	void pointerDragged(int x, int y);
	void showNotify();
	void hideNotify();
	void paint(Graphics g);
}
