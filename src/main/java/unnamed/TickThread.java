package unnamed;

public final class TickThread extends Thread {
	private ObjectList pending = new ObjectList();
	private boolean running = true;

	public final void run() {
		int step = 100;
		while (running) {
			try {
				Thread.sleep(step);
			} catch (Exception e) {
			}
			// messages whose time has elapsed are fired, then removed
			ObjectList executing = new ObjectList();
			Message msg;
			int count = pending.size();
			for (int i = 0; i < count; ++i) {
				if ((msg = (Message) pending.elementAt(i)) == null)
					continue;
				msg.state += step;
				if (msg.state < msg.code) {
					continue;
				}
				executing.addElement(msg);
				if (msg.handler != null) {
					msg.handler.onTimeout(msg);
				}
			}
			if ((count = executing.size()) > 0) {
				for (int i = 0; i < count; ++i) {
					pending.removeElement(executing.elementAt(i));
				}
			}
		}
	}
	
	public final void schedule(Message msg) {
		pending.addElement(msg);
	}
	
	public final void clear() {
		pending.removeAll();
	}

	public final void stop() {
		running = false;
	}
}
