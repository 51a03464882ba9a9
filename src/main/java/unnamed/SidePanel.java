package unnamed;

/**
 * The panel a screen shows under its content.
 */
public class SidePanel extends Item {
}
