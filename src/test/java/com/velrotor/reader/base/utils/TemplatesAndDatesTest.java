/*
 * Checks Replace's placeholder filling and DateHelper's date formatting and day strings. Replace
 * collects name and value pairs, and build() fills them into the template. DateHelper formats ISO
 * dates with a pattern, returns unparsable input unchanged, and gives today, yesterday and
 * tomorrow as yyyy-MM-dd strings.
 */
package com.velrotor.reader.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Locale;

public class TemplatesAndDatesTest {

    /**
     * In the second case CUSTOMER becomes the text CATALOG, which stays even though CATALOG is
     * itself a name. k=CATALOG becomes k= because null fills in nothing, and EXTRAS, given no
     * value, stays as written.
     */
    @Test
    public void placeholdersAreFilledInOnePassLongestFirst() {
        // USERID must not be read as USER + ID, whatever order the values were given in.
        assertEquals("/api/pull?id=7&user=u-1",
                Replace.of("/api/pull?id=ID&user=USERID").replace("ID", "7").replace("USERID", "u-1").build());
        // A filled-in value is not searched again, and null fills in nothing.
        assertEquals("c=CATALOG&k=&x=EXTRAS",
                Replace.of("c=CUSTOMER&k=CATALOG&x=EXTRAS").replace("CUSTOMER", "CATALOG").replace("CATALOG", null).build());
    }

    @Test
    public void publicationDatesAreFormattedAndBadOnesKept() {
        // Locale.US is set so that MMM gives the English month name Mar.
        Locale.setDefault(Locale.US);
        assertEquals("05.03.2024", DateHelper.formatDate("2024-03-05", "dd.MM.yyyy"));
        // Input with a time part is parsed too; the d pattern gives the day without a leading
        // zero.
        assertEquals("Mar 5", DateHelper.formatDate("2024-03-05T10:00:00", "MMM d"));
        assertEquals("not a date", DateHelper.formatDate("not a date", "dd.MM.yyyy"));
    }

    @Test
    public void yesterdayTodayTomorrowAreConsecutiveDays() {
        String yesterday = DateHelper.getYesterday();
        String today = DateHelper.getToday();
        String tomorrow = DateHelper.getTomorrowDate();
        assertTrue(today.matches("\\d{4}-\\d{2}-\\d{2}"));
        // Plain string comparison is enough here, because yyyy-MM-dd strings sort in the same
        // order as the dates.
        assertTrue(yesterday.compareTo(today) < 0 && today.compareTo(tomorrow) < 0);
        assertEquals(java.time.LocalDate.parse(today).plusDays(1).toString(), tomorrow);
        assertEquals(java.time.LocalDate.parse(today).minusDays(1).toString(), yesterday);
    }
}
