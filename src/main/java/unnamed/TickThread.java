/*
 * Timer for delayed messages: schedule queues a Message, and once start is called a background
 * loop adds the 100 ms step to each message's elapsed time, calls its handler when elapsed reaches
 * delay, then removes the fired messages; stop ends the loop after the current pass.
 */
package unnamed;

public final class TickThread implements Runnable {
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
				if ((msg = (Message) pending.get(i)) == null)
					continue;
				// Elapsed grows by the nominal step, not the real sleep time, so a delay of 250
				// fires on the third pass, at 300.
				msg.elapsed += step;
				if (msg.elapsed < msg.delay) {
					continue;
				}
				executing.add(msg);
				if (msg.handler != null) {
					msg.handler.onTimeout(msg);
				}
			}
			// Fired messages are removed only after the scan, so removal does not shift indices
			// while scanning.
			if ((count = executing.size()) > 0) {
				for (int i = 0; i < count; ++i) {
					pending.remove(executing.get(i));
				}
			}
		}
	}
	
	public final void start() {
		new Thread(this).start();
	}

	public final void schedule(Message msg) {
		pending.add(msg);
	}
	
	public final void clear() {
		pending.clear();
	}

	public final void stop() {
		running = false;
	}
}
