/*
 * A screen with fixed OK and Cancel commands; either command returns to the screen that showDialog
 * recorded. showDialog is the way to display it, because commandAction does nothing while no
 * return screen is set.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class ConfirmDialog extends ScrollableScreen implements
		CommandListener {
	private static Command okCommand;
	private static Command cancelCommand;
	private Displayable returnTo;

	public ConfirmDialog(final String title, final ItemStyle style) {
		super(title, style, true);
		super.mode = 4;
		super.noPadding = true;
		this.addCommand(ConfirmDialog.okCommand);
		this.addCommand(ConfirmDialog.cancelCommand);
		super.setCommandListener(this);
	}

	public void commandAction(final Command cmd, final Displayable screen) {
		if (this.returnTo == null) {
			return;
		}
		final Displayable ret = this.returnTo;
		// Cleared before switching, so a second command that arrives before the switch does
		// nothing.
		this.returnTo = null;
		Repainter.show(AppState.display, ret);
	}

	public static void showDialog(final Display display,
			final ConfirmDialog dialog, Displayable next) {
		if (next == null) {
			next = Repainter.current(display);
		}
		dialog.returnTo = next;
		Repainter.show(display, dialog);
	}

	public final int addItem(final Item item) {
		item.screen = this;
		super.content.add(item);
		// A repaint is requested only while the dialog is on screen.
		if (Repainter.isCurrent(this)) {
			Repainter.requestRepaint(this);
		}
		// Returns the new item's index in the content list.
		return super.content.size() - 1;
	}

	/**
	 * Adds the dialog's edit field; the on-screen keyboard types into it.
	 */
	public final void setEditor(final TextEditor editor) {
		this.addItem(editor);
		this.textEditor = editor;
	}

	static {
		// Types 4 and 3 are Command.OK and Command.CANCEL, with priorities 2 and 1.
		ConfirmDialog.okCommand = new Command("确定", 4, 2);
		ConfirmDialog.cancelCommand = new Command("取消", 3, 1);
	}
}
