/*
 * Checks text joining and image sizing helpers on fixed inputs.
 */
package com.brivitra.haiku.android.text;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextHelperTest {
    @Test
    public void joinSkipsNullsAndOnlyOptionallyEmpties() {
        // Null parts drop out in both calls, and the flag decides empties: true gives "a b", while
        // false keeps the empty part between two separators, "a  b".
        assertEquals("a b", TextHelper.joinChars(' ', true, "a", "", null, "b"));
        assertEquals("a  b", TextHelper.joinChars(' ', false, "a", "", null, "b"));
    }

    @Test
    public void imagesSampleByPowersOfTwoAndThumbnailsTrimToCentredSquare() {
        // The expected sizes fit the largest power of two keeping both sides at or above the
        // target: 3000/4 and 4000/4 cover 600x800, but 1000 is below 1001, so 2.
        assertEquals(4, ImageUtils.calculateMinSampleSize(3000, 4000, 600, 800));
        assertEquals(2, ImageUtils.calculateMinSampleSize(3000, 4000, 600, 1001));
        assertEquals(1, ImageUtils.calculateMinSampleSize(100, 100, 200, 200));

        Bitmap thumbnail = ImageUtils.prepareThumbnail(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        assertEquals(30, thumbnail.getWidth());
        assertEquals(30, thumbnail.getHeight());
    }
}
