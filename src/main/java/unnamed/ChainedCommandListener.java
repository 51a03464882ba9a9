/*
 * Forwards each LCDUI command event to whatever listener is currently in delegate, and drops the
 * event while delegate is null.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class ChainedCommandListener implements CommandListener
{
    public CommandListener delegate;
    
    public void commandAction(final Command command, final Displayable displayable) {
        if (this.delegate != null) {
            this.delegate.commandAction(command, displayable);
        }
    }
}
