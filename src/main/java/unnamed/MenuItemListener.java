/*
 * Maps item commands to menu actions by comparing the command label with index 4 of each menu
 * entry and of its children, an ObjectList at index 2. The first match runs the action string at
 * index 1 and stops; unmatched labels go to the CommandRelay delegate.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class MenuItemListener extends CommandRelay {

    private final ObjectList menuItems;
    private final PageParser parser;

    MenuItemListener(PageParser parser, ObjectList menuItems) {
        this.parser = parser;
        this.menuItems = menuItems;
    }

    public final void relayCommand(Command command, Item item) {
        String label = command.getLabel();
        if (this.menuItems != null) {
            for (int i = 0; i < this.menuItems.size(); ++i) {
                Object[] entry = (Object[]) this.menuItems.get(i);
                // A parent is checked before its children and entries in list order, so the first
                // entry with a duplicate label wins.
                if (label.equals(entry[4])) {
                    PageParser.getAppContext(this.parser).executeAction((String) entry[1]);
                    return;
                }

                ObjectList children;
                if (entry[2] != null && (children = (ObjectList) entry[2]).size() > 0) {
                    for (int j = 0; j < children.size(); ++j) {
                        if (label.equals(((Object[]) children.get(j))[4])) {
                            PageParser.getAppContext(this.parser).executeAction((String) ((Object[]) children.get(j))[1]);
                            return;
                        }
                    }
                }
            }
        }
        super.relayCommand(command, item);
    }
}
