/*
 * MIDlet entry point: the constructor publishes itself and its Display in static fields and shows
 * a loading canvas, startApp starts that canvas once, and exit clears the shared static references
 * held here and in AppState before asking AppController to release and telling the platform the
 * app is done.
 */
package com.wellebex.me.midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AppController;
import unnamed.AppState;
import unnamed.LoadingCanvas;
import unnamed.Repainter;

public class Parser extends MIDlet {
	private LoadingCanvas screen;
	public static Parser instance = null;
	public static Display display = null;

	public Parser() {
		super();
		instance = this;
		display = Display.getDisplay(this);
		screen  = new LoadingCanvas();
		Repainter.show(display, screen);
	}
	
	protected void destroyApp(boolean unconditional) {
	}

	protected void pauseApp() {
	}

	protected void startApp() {
		if(screen!=null) {
			// The canvas reference is dropped after its first start, so later startApp calls, such
			// as a resume after pause, do not start it again.
			screen.start();
			screen = null;
		}
	}

	public final void exit() {
		try {
			instance = null;
			display  = null;
			AppState.display       = null;
			AppState.currentScreen = null;
			AppState.midlet        = null;
			AppController.getInstance().release();
			destroyApp(false);
			notifyDestroyed();
			System.gc();
		} 
		catch (Exception e) {
		}
	}
}
