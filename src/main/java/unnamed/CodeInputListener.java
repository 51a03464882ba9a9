/*
 * Handles the OK and Cancel commands of a text input panel used for entering a code. On OK with
 * non-empty text it closes the dialog, lets the current canvas finish its pending repaint, and
 * submits the text to the controller as the "code" parameter of the form named by formId. Empty
 * text instead shows a two-second warning over the current page screen, and Cancel only closes the
 * dialog. The controller's dialogOpen flag is cleared after any command.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * 验证码输入监听器
 */
final class CodeInputListener implements CommandListener {
    private final TextInputPanel panel;
    private final String formId;
    private final AppController controller;

    CodeInputListener(AppController controller, TextInputPanel panel, String formId) {
        super();
        this.controller = controller;
        this.panel = panel;
        this.formId = formId;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == TextInputPanel.okCommand) {
            String text = this.panel.text;
            if (text != null && text.length() > 0) {
                this.controller.closeDialog();
                // The dialog is closed first so the repaint here draws the screen behind it before
                // the form submission starts.
                Displayable current = Display.getDisplay(AppController.getMidlet(this.controller)).getCurrent();
                if (current instanceof Canvas) {
                    ((Canvas) current).serviceRepaints();
                }

                AppController.executeWithParamFor(this.controller, this.formId, "code", text);
            } else {
                AlertScreen alert;
                (alert = new AlertScreen("警告", "输入内容不能为空", null, AlertType.INFO)).setTimeout(2000);
                AlertScreen.show(Display.getDisplay(AppController.getMidlet(this.controller)), alert, this.controller.currentPage.screen);
            }
        } else if (command == TextInputPanel.cancelCommand) {
            this.controller.closeDialog();
        }

        // Runs for any command, including ones that are neither OK nor Cancel.
        this.controller.dialogOpen = false;
    }
}
