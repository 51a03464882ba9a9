/*
 * Confirm dialog that reads a code from its text editor and submits it. The superclass handler
 * runs first; a command labelled "确定" then sends non-empty editor text as the "code" parameter of
 * formId, or shows a two-second warning over the current page when the text is empty. Exceptions
 * are swallowed, and dialogOpen is cleared after any command.
 */
package unnamed;

import com.wellebex.me.midlet.Parser;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * 验证码输入屏幕
 */
final class CodeInputScreen extends ConfirmDialog {

    private final AppController controller;
    private final TextEditor editor;
    private final String formId;

    CodeInputScreen(AppController controller, String title, ItemStyle style, TextEditor editor, String formId) {
        super(title, style);
        this.controller = controller;
        this.editor = editor;
        this.formId = formId;
    }

    public final void commandAction(Command command, Displayable displayable) {
        super.commandAction(command, displayable);
        // Matches by label text, not command identity, so any command with this label submits.
        if (command.getLabel().equals("确定")) {
            try {
                String text = this.editor.getText();
                if (text != null && text.length() > 0) {
                    AppController.executeWithParamFor(this.controller, this.formId, "code", text);
                } else {
                    AlertScreen alert;
                    (alert = new AlertScreen("警告", "输入内容不能为空", null, AlertType.INFO)).setTimeout(2000);
                    AlertScreen.show(Parser.display, alert, this.controller.currentPage.screen);
                }
            } catch (Exception e) {
            }
        }

        this.controller.dialogOpen = false;
    }
}
