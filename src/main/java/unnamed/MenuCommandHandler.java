/*
 * Maps screen commands onto actions from the parser's command registry, then falls back to the
 * chained listener. Each registry entry is an Object array: index 6 marks label-matched entries,
 * index 5 holds their label, or else the first character of index 4 is used, index 8 holds a
 * Command for identity matching, and index 1 the action string passed to executeAction.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * 菜单命令处理器
 * 处理命令和菜单的用户交互
 */
final class MenuCommandHandler extends ChainedCommandListener {

    private final PageParser parser;

    MenuCommandHandler(PageParser parser) {
        this.parser = parser;
    }

    /**
     * 命令响应处理
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (PageParser.getCommandRegistry(this.parser) != null) {
            for (int i = 0; i < PageParser.getCommandRegistry(this.parser).size(); ++i) {
                Object[] entry;
                // Label matches keep scanning, so every entry with that label runs and the
                // superclass still handles the command; an identity match returns at once.
                // Example: with entry[5] empty and entry[4] "Buy", a command labelled "B" matches.
                if ((entry = (Object[]) PageParser.getCommandRegistry(this.parser).get(i))[6].equals(Boolean.TRUE)) {
                    if (entry[5] != null && ((String) entry[5]).length() > 0) {
                        if (command.getLabel().equals(entry[5])) {
                            PageParser.getAppContext(this.parser).executeAction((String) entry[1]);
                        }
                    } else if (entry[4] != null && ((String) entry[4]).length() > 0 &&
                            command.getLabel().equals(((String) entry[4]).substring(0, 1))) {
                        PageParser.getAppContext(this.parser).executeAction((String) entry[1]);
                    }
                } else if (entry[8] != null && entry[8].equals(command)) {
                    if (PageParser.getAppContext(this.parser) != null) {
                        PageParser.getAppContext(this.parser).executeAction((String) entry[1]);
                    }
                    return;
                }
            }
        }
        super.commandAction(command, displayable);
    }
}
