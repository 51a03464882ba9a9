/*
 * Drives TextEditor directly, outside any page, by calling its key handlers. It covers digit entry
 * under a length limit, the required-field check and name=value pairs when a UrlRequest builds its
 * URL, and the date picker's cancel and confirm. The phone is started once for the class.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextFieldTest {

    @BeforeClass
    public static void phone() {
        // the commands and fonts need MicroEmulator's device
        Phone.start();
    }

    private static void type(TextEditor field, int keyCode) {
        field.handleKeyPress(keyCode, 0);
        field.handleKeyRelease(keyCode, 0);
    }

    @Test
    public void aNumericFieldTakesDigitsAndOnePointUpToItsLength() {
        TextEditor field = new TextEditor("代码", null, 4, TextField.NUMERIC, null);
        for (int digit = 1; digit <= 5; ++digit) {
            // KEY_NUM0 to KEY_NUM9 are consecutive key codes, so this presses 1 to 5; with a limit
            // of 4, the 5 is dropped.
            type(field, Canvas.KEY_NUM0 + digit);
        }
        assertEquals("1234", field.getValue());
        // a limit below the text or not above 0 is refused
        assertEquals(4, field.setMaxLength(3));
        assertEquals(4, field.setMaxLength(0));
        assertEquals(6, field.setMaxLength(6));
        // Two star presses still give one point, and "1234.5" exactly fills the new limit of 6.
        type(field, Canvas.KEY_STAR);
        type(field, Canvas.KEY_STAR);
        type(field, Canvas.KEY_NUM5);
        type(field, Canvas.KEY_NUM6);
        assertEquals("1234.5", field.getValue());
    }

    @Test
    public void aRequiredFieldStopsTheFormAndFilledFieldsAreSentByName() throws Exception {
        TextEditor code = new TextEditor("代码", null, 6, TextField.NUMERIC, null);
        // hintText is the name the value is sent under, and "nonull" makes buildUrl throw while
        // the field is empty.
        code.hintText = "code";
        code.constraint = "nonull";
        TextEditor note = new TextEditor("备注", "a b", 20, 0, null);
        note.hintText = "note";
        ObjectList fields = new ObjectList();
        fields.add(code);
        fields.add(note);
        UrlRequest form = new UrlRequest("f", "/app/form.hsml", null, null, "get", fields, null);
        try {
            form.buildUrl();
            fail("an empty required field must stop the form");
        } catch (Exception e) {
            assertEquals("textfield not null.", e.getMessage());
        }
        code.setContent("600");
        // Fields appear in list order, and the space in "a b" is sent as '+'.
        assertEquals("/app/form.hsml?code=600&note=a+b", form.buildUrl());
    }

    @Test
    public void aDatePickerCancelsToTheFieldsDateAndGivesThePickedDayInBeijingTime() {
        TextEditor field = new TextEditor("日期", "20240305", 8, 1, null);
        // FIRE on this date field opens its picker form, dateForm.
        field.handleKeyPress(-5, Canvas.FIRE);
        // Cancelling leaves the field's own date unchanged.
        field.commandAction(Theme.cancelCommand, (Displayable) Phone.field(field, "dateForm"));
        assertEquals("20240305", field.getText());
        TimeZone zone = TimeZone.getDefault();
        // The default zone moves away from the picker's GMT+8.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-5"));
        try {
            field.handleKeyPress(-5, Canvas.FIRE);
            // the picker's day at midnight in its own zone, GMT+8: 2024-03-06 00:00
            ((DateField) Phone.field(field, "dateField")).setDate(new Date(1709654400000L));
            field.commandAction(Theme.confirmCommand, (Displayable) Phone.field(field, "dateForm"));
        } finally {
            // Restores the zone so later tests are not affected.
            TimeZone.setDefault(zone);
        }
        assertEquals("20240306", field.getText());
    }
}
