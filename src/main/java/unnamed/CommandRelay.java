/*
 * Forwards item commands to an optional delegate; subclasses override relayCommand to intercept
 * them, and a null delegate drops the command.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public class CommandRelay implements ItemCommandListener {
    public ItemCommandListener delegate;

    public void relayCommand(Command cmd, Item item) {
        if (delegate != null) {
            delegate.onCommand(cmd, item);
        }
    }

    public final void onCommand(Command cmd, Item item) {
        relayCommand(cmd, item);
    }
}
