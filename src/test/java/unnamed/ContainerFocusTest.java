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
    private static final int DOWN_KEY = -2;
    private static final int UP_KEY = -1;

    @Test
    public void focusSkipsItemsThatTakeNoneAndWrapsOnlyWhenCyclic() {
        final List<String> events = new ArrayList<String>();
        ChoiceListener listener = new ChoiceListener() {
            public void onChoice(ChoiceEvent event) {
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
        items[1].setFocusable(false);
        items[2].setVisible(false);

        box.focus(0, false);
        assertTrue(box.handleKey(DOWN_KEY, Canvas.DOWN));
        assertSame(items[3], box.getFocusedItem());
        assertEquals("[Focus:a, Defocus:a, Focus:d]", events.toString());
        // the last item keeps the focus, and key 8 types rather than moves
        assertFalse(box.handleKey(DOWN_KEY, Canvas.DOWN));
        box.focus(0, false);
        assertFalse(box.handleKey(Canvas.KEY_NUM8, Canvas.DOWN));
        assertSame(items[0], box.getFocusedItem());

        box.setCyclic(true);
        assertTrue(box.handleKey(UP_KEY, Canvas.UP));
        assertSame(items[3], box.getFocusedItem());
        assertTrue(box.handleKey(DOWN_KEY, Canvas.DOWN));
        assertEquals(0, box.getFocusedIndex());
    }

    @Test
    public void aGroupWithNoFocusYetGoesDownToItsFirstChildAndUpToItsLast() {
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
