/*
 * Plain JVM tests of Utility's static helpers: mobile-number and blank checks, emoji detection,
 * decimal arithmetic and rounding, and the formatting of trace times and distances.
 */
package com.allanor.kuaidi.util;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UtilityTest {

    @Test
    public void mobileNumberIsElevenDigitsStartingWith13To19() {
        // Valid numbers have 11 digits, with 3 to 9 as the second digit. A second digit of 2, 10
        // or 12 digits, a letter, and null all fail.
        assertTrue(Utility.isMobileNo("13800138000"));
        assertTrue(Utility.isMobileNo("19912345678"));
        assertFalse(Utility.isMobileNo("12800138000"));
        assertFalse(Utility.isMobileNo("1380013800"));
        assertFalse(Utility.isMobileNo("138001380001"));
        assertFalse(Utility.isMobileNo("1380013800a"));
        assertFalse(Utility.isMobileNo(null));
    }

    @Test
    public void emojiAreCharactersOutsideTheBasicPlaneOrSymbols() {
        // ASCII and full-width Chinese punctuation are not emoji. A surrogate pair (U+1F600) and
        // U+2600 from the symbol range are, and the empty string has none.
        assertFalse(Utility.containsEmoji("快递到了吗？abc 123，。"));
        assertTrue(Utility.containsEmoji("好\uD83D\uDE00"));
        assertTrue(Utility.containsEmoji("\u2600"));
        assertFalse(Utility.containsEmoji(""));
    }

    @Test
    public void blankMeansNullOrOnlyWhitespace() {
        assertTrue(Utility.isBlank(null));
        assertTrue(Utility.isBlank(" \t"));
        // The four-letter text "null" is not blank; only a real null or whitespace is.
        assertFalse(Utility.isBlank("null"));
    }

    @Test
    public void errandFeeIsFivePercentPlusFiveRoundedToCents() {
        // Trace: 100 × 0.05f plus 5 comes to 10, and both rounding helpers give exactly 10.0
        // despite the float factor. doubleSum(0.1, 0.2) gives exactly 0.3, where plain double
        // addition would not. 5.125 rounds half up to 5.13.
        double fee = Utility.doubleSum(Utility.doubleMultiply(100, 0.05f), 5);
        assertEquals(10.0, Utility.doubleRound(fee, 2), 0);
        assertEquals(10.0, Utility.roundToTwoDecimals(fee), 0);
        assertEquals(0.3, Utility.doubleSum(0.1, 0.2), 0);
        assertEquals(5.13, Utility.doubleRound(5.125, 2), 0);
    }

    @Test
    public void traceTimesOfTodayAndYesterdayGetRelativeLabels() {
        // Only hour and minute are set, so the time is 00:05 today in the local calendar; the day,
        // not the seconds, decides the 今天 or 昨天 label.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 5);
        assertEquals("今天 00:05", Utility.formatDate(f.format(c.getTime())));
        c.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals("昨天 00:05", Utility.formatDate(f.format(c.getTime())));
        // Text that does not parse as a date comes back unchanged, and FormatTime turns an empty
        // string into an empty string.
        assertEquals("不是时间", Utility.formatDate("不是时间"));
        assertEquals("", Utility.FormatTime(""));
    }

    @Test
    public void distanceIsShownInMetersOrKilometers() {
        // Below 1000 the distance is shown as whole metres, and from 1000 it is shown in
        // kilometres with one decimal: 1234 becomes 1.2km.
        assertEquals("500m", Utility.formatDistance("500"));
        assertEquals("1.2km", Utility.formatDistance("1234"));
    }
}
