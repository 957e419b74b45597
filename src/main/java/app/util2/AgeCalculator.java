/*
 * Turns a birthday string into year, month and day fields, and from them into whole years of age.
 * calculateAge parses with the fixed yyyy-MM-dd pattern through parseBirthDate, then compares the
 * result with today's date from the default calendar. getAge makes the same call.
 */
package app.util2;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 根据生日（yyyy-MM-dd）计算年龄
 */
public class AgeCalculator {

    public static class BirthDate {
        public int year;
        public int month;
        public int day;

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public int getMonth() {
            return month;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public int getDay() {
            return day;
        }

        public void setDay(int day) {
            this.day = day;
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
        }
    }

    /**
     * month is 1-based. Returns null when the text does not match the pattern.
     */
    public static BirthDate parseBirthDate(String date, String pattern) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        try {
            // SimpleDateFormat is lenient by default, so an out-of-range month or day rolls over
            // instead of failing. parse may also stop before the end of the text, which leaves
            // trailing characters ignored.
            Date parsed = new SimpleDateFormat(pattern, Locale.US).parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parsed);
            BirthDate birthDate = new BirthDate();
            birthDate.setYear(calendar.get(Calendar.YEAR));
            // Calendar.MONTH counts from 0, so 1 is added to give the 1-based month.
            birthDate.setMonth(calendar.get(Calendar.MONTH) + 1);
            birthDate.setDay(calendar.get(Calendar.DAY_OF_MONTH));
            return birthDate;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Full years between the birthday and today; 0 when the birthday is empty or unreadable.
     */
    public static int calculateAge(String birthday) {
        BirthDate birthDate = parseBirthDate(birthday, "yyyy-MM-dd");
        if (birthDate == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birthDate.getYear();
        int month = now.get(Calendar.MONTH) + 1;
        // One year is taken off while this year's birthday is still ahead. For example, birth
        // month 5 day 20, today month 5 day 10 and a year difference of 30 give 29.
        if (month < birthDate.getMonth() || (month == birthDate.getMonth() && now.get(Calendar.DAY_OF_MONTH) < birthDate.getDay())) {
            age--;
        }
        // A birthday in the future would give a negative age, so it is reported as 0.
        return Math.max(age, 0);
    }

    public static int getAge(String birthday) {
        return calculateAge(birthday);
    }
}
