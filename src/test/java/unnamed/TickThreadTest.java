/*
 * Checks that TickThread calls a scheduled Message's callback once after its delay: not yet at 150
 * ms, exactly once by 750 ms.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TickThreadTest {

    @Test
    public void firesEachMessageOnceAfterItsDelay() throws Exception {
        // A one-element array lets the anonymous callback change the count.
        final int[] fired = new int[1];
        TickThread ticks = new TickThread();
        ticks.start();
        ticks.schedule(new Message(new Callback() {
            public void onTimeout(Message msg) {
                fired[0]++;
            }
        }, 300, "page"));
        Thread.sleep(150);
        assertEquals(0, fired[0]);
        Thread.sleep(600);
        ticks.stop();
        assertEquals(1, fired[0]);
    }
}
