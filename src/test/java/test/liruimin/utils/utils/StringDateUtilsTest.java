/*
 * StringDateUtils must produce the 19-character "yyyy-MM-dd HH:mm:ss" form. Its fields are
 * zero-padded and ordered from largest to smallest, so comparing the strings orders the times
 * correctly. The tests add days to an expiry, crossing month and year ends with the time of day
 * kept, and count days forward from today.
 */
package test.liruimin.utils.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * PayActivity's "购买后会员至" text: the date helpers compare and compute in the backend's
 * expirationDate format.
 */
public class StringDateUtilsTest {

    @Test
    public void nowIsInTheBackendFormatAndComparesAsText() throws Exception {
        String now = StringDateUtils.format(StringDateUtils.now());
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(now);
        assertEquals(19, now.length());
        assertTrue(now.compareTo("2999-01-01 00:00:00") < 0);
        assertTrue(now.compareTo("2000-12-31 23:59:59") > 0);
    }

    @Test
    public void extendExpirationAddsDaysToTheExpiryAcrossMonthEnds() {
        // January 30 plus 30 days: one day reaches January 31, 28 more end February 2031 (not a
        // leap year), and the last day lands on March 1, at the same time of day.
        assertEquals("2031-03-01 10:20:30", StringDateUtils.extendExpiration("2031-01-30 10:20:30", 30));
        assertEquals("2032-01-01 00:00:00", StringDateUtils.extendExpiration("2031-12-31 00:00:00", 1));
    }

    @Test
    public void dateAfterDaysCountsFromToday() {
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_MONTH, 365);
        String text = StringDateUtils.dateAfterDays(365);
        // Only the first 10 characters, the date, are compared, so the clock moving between the
        // two calls does not matter.
        assertEquals(StringDateUtils.format(expected.getTime()).substring(0, 10), text.substring(0, 10));
    }
}
