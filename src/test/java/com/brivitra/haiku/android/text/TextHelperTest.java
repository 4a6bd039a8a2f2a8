package com.brivitra.haiku.android.text;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextHelperTest {
    @Test
    public void joinSkipsNullsAndOnlyOptionallyEmpties() {
        assertEquals("a b", TextHelper.joinChars(' ', true, "a", "", null, "b"));
        assertEquals("a  b", TextHelper.joinChars(' ', false, "a", "", null, "b"));
    }
}
