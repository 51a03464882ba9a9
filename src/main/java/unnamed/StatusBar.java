/*
 * Shows the time of day as a single line of text, refreshed when the minute changes. tick compares
 * minute numbers and rewrites the text. layout formats the current time and sizes the item to fit
 * "00:00". setDate stores the gap between a given date and the device clock, and every later time
 * shown is shifted by it.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Font;

// 状态栏
public final class StatusBar
        extends StringItem
{

    private Date date; // ← 状态栏持有引用
    private boolean ticking = false; // ← 状态栏用不到
    /**
     * Holds the full millisecond time of the last update; only its minute part is compared.
     */
    private long lastMinute;
    /**
     * Given date minus the device clock; for example, a date set five minutes ahead gives 300000.
     */
    private long offsetMillis;

    public StatusBar(String label) {
        this(label, null);
    }

    private StatusBar(String label, ItemStyle style) {
        super(label, null,  null);
        itemType = 11;
        date = new Date();
        Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
    }

    public final boolean tick() {
        boolean changed = super.tick();
        long now;
        // Compares whole minutes since the epoch, so the text changes once per minute. Because
        // lastMinute starts at 0, the first tick always updates.
        if ((now = System.currentTimeMillis() + offsetMillis)
                / 60000L > lastMinute / 60000L)
        {
            setTime(now);
            lastMinute = now;
            changed = true;
        }
        return changed;
    }

    protected final void layout(int i, int j)
    {
        setTime(System.currentTimeMillis() + offsetMillis);
        if(text != null && font == null)
            font = Font.getDefaultFont();
	if(text == null)
        {
            height = 0;
            width = 0;
            lines = null;
        } 
	else
	{
            height = getLineHeight();
            lines = (new String[]{
                    text
            });
	    // The width fits "00:00" and not the actual text, so the item keeps a fixed width.
	    width = getStringWidth("00:00") + paddingLeft + paddingRight;
        }
    }

    protected final void onHide() {
        super.onHide();
    }

    protected final void onShow() {
        super.onShow();
        // Registers with RenderThread so that tick runs while the bar is shown.
        RenderThread.addHandler(this);
    }

    public final void setDate(Date date) {
        this.date = date;
        // 记录给定时间与本机时间的差值
        offsetMillis = this.date.getTime() - System.currentTimeMillis();
        setTime(this.date.getTime());
    }

    private void setTime(long time) {
        setTextWithStyle(TextUtils.formatTime(time), Theme.highlightTextStyle);
    }

}
