/*
 * Passes every command fired on a Displayable to dispatchCommand of the ScrollableScreen given at
 * construction; the Displayable argument is ignored.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class CommandForwarder implements CommandListener {
    private final ScrollableScreen screen;
    
    CommandForwarder(final ScrollableScreen screen) {
        super();
        this.screen = screen;
    }
    
    @Override
    public final void commandAction(final Command command, final Displayable displayable) {
        this.screen.dispatchCommand(command);
    }
}
