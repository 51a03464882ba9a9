/*
 * Takes up room as an item that has an empty layout and paints nothing. Adding or setting a
 * command, or setting a label, throws IllegalStateException.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class Spacer extends Item {
    public Spacer(final int prefWidth, final int prefHeight) {
        super();
        this.itemType = 20;
        this.width = width;
        this.height = height;
    }
    
    @Override
    public final void addCommand(final Command command) {
        throw new IllegalStateException("Spacer cannot have a command.");
    }
    
    @Override
    public final void setCommand(final Command command) {
        throw new IllegalStateException("Spacer cannot have a command.");
    }
    
    @Override
    public final void setLabel(final String s) {
        throw new IllegalStateException("Spacer cannot have a label.");
    }
    
    @Override
    protected final void layout(final int n, final int n2) {
    }
    
    @Override
    public final void paintContent(final int n, final int n2, final int n3, final int n4, final Graphics graphics) {
    }
}
