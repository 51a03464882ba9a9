/*
 * Animation loop: while the current screen is shown and had input in the last three minutes, it
 * ticks that screen and each registered item, gathers their dirty areas into one Bounds and
 * repaints that union once. Items join and leave through addHandler and removeHandler, and the
 * static splash canvas is ticked on every pass.
 */
package unnamed;

public final class RenderThread extends Thread {
	private static ObjectList handlers;
	public static LoadingCanvas splash;
	
	public final void run() {
		// The delay is 3 ms, rises to 300 ms whenever no screen is current, and drops back to 3 ms
		// only after a repaint.
		long step = 3, now;
		Bounds redraw = new Bounds();
		while(true) {
			try {
				Thread.sleep(step);
				ScrollableScreen screen;
				if((screen = AppState.currentScreen)!=null && Repainter.isCurrent(screen)) {
					// animation stops three minutes after the last input
					if((now = System.currentTimeMillis())-screen.lastInputTime<60*3*1000) {
						screen.tick(now, redraw);
						if(handlers!=null) {
							Object[] items = handlers.getItems();
							Item item;
							// Iteration stops at the first null slot, so only items packed at the
							// front of the array are ticked.
							for(int i=0; i<items.length; ++i) {
								if((item = (Item)items[i])!=null)
									item.tick(now, redraw);
								else
									break;
							}
						}
						if(redraw.isFilled()) {
				    		Repainter.repaint(screen, redraw.getMinX(), redraw.getMinY(), 
				    				redraw.getWidth(), redraw.getHeight());
				    		redraw.clear();
				    		step = 3;
						}
					}
				}
				else
					step = 300;
			}
			catch(Throwable e) {
			}
			if(splash!=null)
				splash.tick();
		}
	}

	public static void addHandler(Item item) {
		// The list is created on first use and an item already present is not added twice.
		if(handlers==null)
			handlers = new ObjectList();
		if(!handlers.contains(item))
			handlers.add(item);
	}
	
	public static void removeHandler(Item item) {
		if(handlers!=null)
			handlers.remove(item);
	}
}
