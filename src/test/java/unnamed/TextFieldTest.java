package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Canvas;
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
            type(field, Canvas.KEY_NUM0 + digit);
        }
        assertEquals("1234", field.getValue());
        // a limit below the text or not above 0 is refused
        assertEquals(4, field.setMaxLength(3));
        assertEquals(4, field.setMaxLength(0));
        assertEquals(6, field.setMaxLength(6));
        type(field, Canvas.KEY_STAR);
        type(field, Canvas.KEY_STAR);
        type(field, Canvas.KEY_NUM5);
        type(field, Canvas.KEY_NUM6);
        assertEquals("1234.5", field.getValue());
    }

    @Test
    public void aRequiredFieldStopsTheFormAndFilledFieldsAreSentByName() throws Exception {
        TextEditor code = new TextEditor("代码", null, 6, TextField.NUMERIC, null);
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
        assertEquals("/app/form.hsml?code=600&note=a+b", form.buildUrl());
    }
}
