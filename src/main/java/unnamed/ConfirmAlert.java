package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * The alert of the confirm() action: an OK command runs okAction and a BACK command runs
 * cancelAction, each after going back to the screen the alert was shown over.
 */
final class ConfirmAlert extends AlertScreen {
    private final AppController controller;
    private final String okAction;
    private final String cancelAction;

    ConfirmAlert(final AppController controller, final String title, final String text, final Image image, final AlertType type, final ItemStyle style, final String okAction, final String cancelAction) {
        super(title, text, image, type, style);
        this.controller = controller;
        this.okAction = okAction;
        this.cancelAction = cancelAction;
    }

    public final void commandAction(final Command command, final Displayable displayable) {
        // Dismissed first so the previous screen is back before an action runs; any screen the
        // action shows is then not replaced by the return.
        this.dismiss();
        // The controller marks itself busy with a dialog while this one is up.
        this.controller.dialogOpen = false;
        final int commandType = command.getCommandType();
        // Other command types only close the alert and run no action.
        if (commandType == Command.OK) {
            this.controller.executeAction(this.okAction);
        }
        else if (commandType == Command.BACK) {
            this.controller.executeAction(this.cancelAction);
        }
    }
}
