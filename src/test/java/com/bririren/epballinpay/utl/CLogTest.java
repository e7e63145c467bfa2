/*
 * todaysLog reads log/allinpay/allinpay followed by today's yyyy-MM-dd and .log under the launch
 * folder, for this test and AllinpayTest; the test expects each CLog message on its own line after
 * a timestamp line.
 */
package com.bririren.epballinpay.utl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ipt.epbfrw.EpbSharedObjects;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class CLogTest {
    static List<String> todaysLog() throws Exception {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        File file = new File(EpbSharedObjects.getApplicationLaunchPath(), "log/allinpay/allinpay" + day + ".log");
        return Files.readAllLines(file.toPath());
    }

    @Test
    public void messagesAreAppendedToTodaysFileAfterTimestamp() throws Exception {
        // nanoTime suffixes keep these lines distinct from any earlier ones in the same day's
        // file.
        String first = "first " + System.nanoTime();
        String second = "second " + System.nanoTime();
        CLog.fLogToFile(first);
        CLog.fLogToFile(second);
        List<String> lines = todaysLog();
        int at = lines.indexOf(first);
        assertTrue(at > 0);
        assertTrue(lines.get(at - 1).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        // The second message's timestamp line sits between the two messages.
        assertEquals(second, lines.get(at + 2));
    }
}
