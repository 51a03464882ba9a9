package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Receives the commands of an item.
 */
public interface CommandListener2 {
	void onCommand(Command command, Item item);
}
