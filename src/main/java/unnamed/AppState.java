/*
 * Holds static references that other classes share: the usable view size, the screen being shown,
 * the Display, the MIDlet and the render thread.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class AppState {
    
    /** 可用视图宽度 */
    public static int viewWidth;
    
    /** 可用视图高度 */
    public static int viewHeight;
    
    /** 当前显示的活动Canvas */
    public static ScrollableScreen currentScreen;
    
    /** MIDlet Display单例 */
    public static Display display;
    
    /** MIDlet */
    public static MIDlet midlet;

    public static RenderThread renderThread;
}
