package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Screen that lets the user pick an entry from a choice list.
 */
public final class ChoiceScreen extends ScrollableScreen implements CommandListener {

   /**
    * Command used for selecting a ListItem by the user.
    */
   public static final Command SELECT_COMMAND = new Command("选择", Command.ITEM, 3);

   /**
    * Select command added to an IMPLICIT list; null once it has been removed.
    */
   private Command implicitSelectCommand = SELECT_COMMAND;

   /**
    * List type. Allowed values: {@link Choice#MULTIPLE}, {@link Choice#EXCLUSIVE}, and
    * {@link Choice#IMPLICIT}.
    */
   private int listType;

   private ChoiceList list;
   private ItemEventListener listener;


   /**
    * Constructor. Always creates an IMPLICIT list.
    *
    * @param title    Title.
    * @param type     Ignored.
    */
   public ChoiceScreen( String title, int type) {
      this(title, Choice.IMPLICIT, new String[0], null, null);
   }

   /**
    * Items are built from plain strings; images and style are not passed on.
    */
   private ChoiceScreen( String title, int type, String[] items, Image[] images, ItemStyle style) {
      this(title, type, ChoiceList.createItems(items, null, type, null), null);
   }

   /**
    * Constructor.
    */
   private ChoiceScreen( String title, int type, ChoiceItem[] items, ItemStyle style) {
      this(title, null, type, items, style);
   }

   /**
    * Constructor.
    *
    * @param prompt   Prompt.
    * @param type     List type. Allowed values: {@link Choice#MULTIPLE}, {@link Choice#EXCLUSIVE}, and
    *                 {@link Choice#IMPLICIT}.
    * @param records  Initial ChoiceItems.
    */
   private ChoiceScreen( String prompt, Image image, int type, ChoiceItem[] records, ItemStyle style) {
      super(prompt, null, style, false);
      // Mode 5 is used for this screen; its meaning lies in ScrollableScreen.
      this.mode = 5;

      // Any other list type throws IllegalArgumentException before any list is created.
      if (type == Choice.MULTIPLE || type == Choice.EXCLUSIVE || type == Choice.IMPLICIT) {
	 this.listType = type;
	 this.list = new ChoiceList(null, this.listType, records, style, true);
	 // The list is the screen's only content, embedded and stretched, with focus so key input
	 // reaches it at once.
	 this.list.autoFocus = true;
	 this.list.screen = this;
	 this.list.useWidth = true;
	 this.content = this.list;
	 this.content.active = true;
	 this.setCommandListener(this);
      }
      else {
	 throw new IllegalArgumentException();
      }
   }

   /**
    * Append a ChoiceItem object to the list of objects that will be choosen by the user
    *
    * @param item The ChoiceItem to append
    * @return The index of the newly added item.
    */
   public final int append(ChoiceItem item) {
      int index;
      // Commands are added only when the first item goes in, at index 0; later appends change no
      // commands.
      if ((index = this.list.appendItem(item)) == 0) {
	 // On the first item of an IMPLICIT list, add the select command to this screen
	 if (this.listType == Choice.IMPLICIT && this.implicitSelectCommand != null) {
	    this.addCommand(this.implicitSelectCommand);
	 }
	 else {
	    // Bind the list's commands
	    this.bindCommands(list.commands, list);
	 }
      }
      return index;
   }

   /**
    * Returns the index of the selected item.
    */
   public final int getSelectedIndex() {
      return this.list.getSelectedIndex();
   }

   /**
    * Selects the indicated element; the status argument is not used.
    *
    * @param index    Index of the element.
    * @param selected Ignored.
    */
   public final void setSelected(int index, boolean selected) {
      // The item is always selected, whatever flag is passed.
      this.list.setItemSelected(index, true);
   }

   /**
    * Removes a Command object from this List.
    *
    * @param command The Command to be removed.
    */
   public final void removeCommand(Command command) {
      // Clearing the field keeps a removed select command from being added again by append.
      if (command == this.implicitSelectCommand) {
	 this.implicitSelectCommand = null;
      }
      super.removeCommand(command);
   }

   /**
    * Called by a system to indicated that a command has been invoked on a particular displayable.
    * When SELECT_COMMAND is invoked, the listener receives an event for the selected item, with
    * {@link ItemEvent#type} set to "List" and {@link ItemEvent#listAction} set to null.
    *
    * @param command      Selected command.
    * @param displayable  Displayable on which the command was invoked.
    */
   public final void commandAction(Command command, Displayable displayable) {

      // Only the select command is handled; other commands produce no event.
      if (command == SELECT_COMMAND) {
	 int selectedIndex = this.list.getSelectedIndex();
	 // Uses the current selection; with an empty list the index comes from getSelectedIndex and is
	 // not checked here.
	 Item cell = this.list.getItem(selectedIndex);

	 // Without a listener the selection is dropped silently.
	 if (this.listener != null) {
	    ItemEvent event;
	    (event = new ItemEvent(cell.label)).type = "List";
	    event.listAction = null;
	    this.listener.onEvent(event);
	 }
      }
   }

   /**
    * Assigns the listener that receives selection events.
    *
    * @param listener The new event listener for this component.
    */
   public final void setEventListener(ItemEventListener listener) {
      this.listener = listener;
   }

}
