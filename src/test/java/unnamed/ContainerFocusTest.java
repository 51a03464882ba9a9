/*
 * Tests focus movement in Container, GridLayout, GridView and ItemGroup by sending key codes and
 * pointer events straight to them, with no screen on show except where the table needs the phone's
 * fonts. Each test builds bare Items, arranges them, sends input, then checks which item holds the
 * focus, which events fired, or how far the table scrolled.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ContainerFocusTest {
    /**
     * These negative key codes are the arrow keys; the test pairs Canvas.KEY_NUM8 with the same
     * Canvas.DOWN action to show that a digit key does not move the focus.
     */
    private static final int DOWN_KEY = -2;
    private static final int UP_KEY = -1;

    @Test
    public void focusSkipsItemsThatTakeNoneAndWrapsOnlyWhenCyclic() {
        final List<String> events = new ArrayList<String>();
        ItemEventListener listener = new ItemEventListener() {
            public void onEvent(ItemEvent event) {
                events.add(event.type + ":" + event.source.getId());
            }
        };
        Container box = new Container(false);
        Item[] items = new Item[4];
        for (int i = 0; i < items.length; ++i) {
            items[i] = new Item(null, 0, 3, null);
            items[i].setId("abcd".substring(i, i + 1));
            items[i].eventListener = listener;
            box.add(items[i]);
        }
        // Item b takes no focus and c is hidden, so DOWN from a must skip both and land on d, with
        // Defocus on a before Focus on d.
        items[1].setFocusable(false);
        items[2].setVisible(false);

        // This call alone adds Focus:a, the first entry of the expected event list.
        box.focus(0, false);
        assertTrue(box.handleKey(DOWN_KEY, Canvas.DOWN));
        assertSame(items[3], box.getFocusedItem());
        assertEquals("[Focus:a, Defocus:a, Focus:d]", events.toString());
        // the last item keeps the focus, and key 8 types rather than moves
        assertFalse(box.handleKey(DOWN_KEY, Canvas.DOWN));
        box.focus(0, false);
        assertFalse(box.handleKey(Canvas.KEY_NUM8, Canvas.DOWN));
        assertSame(items[0], box.getFocusedItem());

        // Only once the box is cyclic does UP from index 0 wrap to the last item and DOWN from the
        // last wrap back to 0.
        box.setCyclic(true);
        assertTrue(box.handleKey(UP_KEY, Canvas.UP));
        assertSame(items[3], box.getFocusedItem());
        assertTrue(box.handleKey(DOWN_KEY, Canvas.DOWN));
        assertEquals(0, box.getFocusedIndex());
    }

    @Test
    public void aGridLeavesItsBoxAtTheEdgesAndCountsAPartlyFilledLastRowOnce() {
        Container box = new Container(false);
        for (int i = 0; i < 4; ++i) {
            Item item = new Item(null, 0, 3, null);
            item.minWidth = 10;
            item.minHeight = 10;
            box.add(item);
        }
        // 3 columns as wide as their content: two rows of 10
        GridLayout grid = new GridLayout();
        grid.configure(new ItemStyle(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 20, 0, null, null, null, new short[] {4},
                new Object[] {Integer.valueOf(3)}));
        // Four items in three columns leave one item alone in the second row. With the focus on
        // index 0 in the top row, UP returns false so the key can leave the box. With the focus on
        // index 3, DOWN does the same and the focus stays put.
        box.focus(0, false);
        grid.place(box, 100, 100);
        assertEquals(20, grid.originY);
        assertFalse(grid.hitTest(UP_KEY, Canvas.UP));
        box.focus(3, false);
        grid.place(box, 100, 100);
        assertFalse(grid.hitTest(DOWN_KEY, Canvas.DOWN));
        assertEquals(3, box.getFocusedIndex());
    }

    @Test
    public void aTableDragsByEachMoveAndItsCellGetsPressAndReleaseAlike() {
        // the phone supplies the fonts
        Phone.start();
        // Holds the y the cell saw on press and on release; the final check needs both to be
        // translated alike.
        final int[] ys = new int[2];
        Item cell = new Item(null, 0, 3, null) {
            protected boolean handlePress(int x, int y) {
                ys[0] = y;
                return true;
            }

            protected boolean handleRelease(int x, int y) {
                ys[1] = y;
                return true;
            }
        };
        GridModel model = new GridModel(2, 1);
        model.set(0, 0, cell);
        GridView table = new GridView(model, null);
        Item head = new Item();
        head.minHeight = 12;
        table.setHeaderCells(new Item[] {head, null});
        // twice as wide as shown
        table.setColumnPercents(new int[] {100, 100});
        table.measureHeight(100, 100);
        table.swapStyle(null, 0);
        // Press at 80, then drags to 70 and 60: 20 pixels moved in all, so targetScrollX is -20.
        // Adding each drag's offset from the press instead would give -10 plus -20, which is -30.
        table.handlePress(80, 20);
        table.handleDrag(70, 20);
        table.handleDrag(60, 20);
        table.handleRelease(60, 20);
        assertEquals(-20, Phone.field(table, "targetScrollX"));
        assertEquals(ys[0], ys[1]);

        // An empty GridView filled by addItem must give that cell back at index 0.
        GridView grid = new GridView();
        grid.addItem(cell);
        assertSame(cell, grid.getCellByIndex(0));
    }

    @Test
    public void aGroupWithNoFocusYetGoesDownToItsFirstChildAndUpToItsLast() {
        // A fresh group is built for each direction, so no child holds the focus yet: DOWN must
        // pick the first child and UP the last.
        for (int key : new int[] {DOWN_KEY, UP_KEY}) {
            ItemGroup group = new ItemGroup();
            Item[] items = new Item[3];
            for (int i = 0; i < items.length; ++i) {
                group.addChild(items[i] = new Item(null, 0, 3, null));
            }
            assertTrue(group.handleKey(key, key == DOWN_KEY ? Canvas.DOWN : Canvas.UP));
            assertSame(items[key == DOWN_KEY ? 0 : 2], group.getFocused());
        }
    }
}
