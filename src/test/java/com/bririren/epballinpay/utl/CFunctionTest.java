/*
 * Checks CFunction's null-to-empty strings, file writing, current-time formatting and max and min
 * of three ints.
 */
package com.bririren.epballinpay.utl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CFunctionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void getStringGivesEmptyForNullAndTextUnchanged() {
        assertEquals("", CFunction.getString(null));
        String text = "POS01";
        // Non-null text must come back as the same object.
        assertSame(text, CFunction.getString(text));
    }

    @Test
    public void stringToFileWritesUtf8AndReplacesContent() throws Exception {
        File file = new File(folder.getRoot(), "out.txt");
        // A longer first write would leave trailing bytes if the second one did not truncate the
        // file.
        CFunction.stringToFile(file.getPath(), "a much longer first content");
        // Non-ASCII text makes any charset other than UTF-8 give different bytes.
        String text = "通联支付 ¥12.50";
        CFunction.stringToFile(file.getPath(), text);
        assertArrayEquals(text.getBytes("UTF-8"), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void fGetTimeFormatsNowInPattern() {
        // Bracketing by clock reads before and after allows the minute to change mid-call;
        // fixed-width digits make string order follow time order.
        String before = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
        String time = CFunction.fGet_Time("yyyyMMddHHmm");
        String after = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
        assertEquals(12, time.length());
        assertTrue(time.compareTo(before) >= 0 && time.compareTo(after) <= 0);
    }

    @Test
    public void fMaxAndFMinFindExtremeInAnyPosition() {
        // The extreme sits first, middle and last in turn, so a skipped comparison fails one case.
        assertEquals(9, CFunction.fMax(9, 2, 5));
        assertEquals(9, CFunction.fMax(2, 9, 5));
        assertEquals(9, CFunction.fMax(2, 5, 9));
        assertEquals(-3, CFunction.fMin(-3, 2, 5));
        assertEquals(-3, CFunction.fMin(2, -3, 5));
        assertEquals(-3, CFunction.fMin(2, 5, -3));
    }
}
