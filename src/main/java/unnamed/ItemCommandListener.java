package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Receives the commands of an item.
 */
public interface ItemCommandListener {
	/**
	 * Gets the command that was chosen and the item it came from.
	 */
	void onCommand(Command command, Item item);
}
