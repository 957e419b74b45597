/*
 * Static helpers for text checks, clipboard, date parsing, URL file names and phone numbers. Phone
 * checks split by country: no country or dial code 86 uses the phonePattern regex, other codes use
 * libphonenumber, and addCountryCode follows the same split.
 */
package app.util2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import base.module.country.picker.CountryCode;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class AppUtils {

    public static String cachedString;
    public final static PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

    /**
     * False for null, empty, or the literal text null in any case, such as NULL.
     */
    public static boolean isValidText(String str) {
        return str != null && !TextUtils.isEmpty(str) && !str.equalsIgnoreCase("null");
    }

    /**
     * Returns false only when the clipboard service is missing.
     */
    public static boolean copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", text);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            return true;
        }
        return false;
    }

    /**
     * Returns the input unchanged when it is empty or does not parse; otherwise formats the value
     * from parseDate with the same pattern in the default zone.
     */
    public static String normalizeDateTime(String updateTime) {
        Long aLong = parseDate(updateTime, "yyyy-MM-dd HH:mm:ss");
        if (aLong == null) {
            return updateTime;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(aLong);
    }

    /**
     * Keeps the text after the last slash and cuts it at the first question mark: a/b.apk?x=1
     * gives b.apk, and input with no slash is used whole.
     */
    public static final String getFileNameFromUrl(String url) {
        url = url.substring(url.lastIndexOf("/") + 1);
        return url.substring(0, !url.contains("?") ? url.length() : url.indexOf("?"));
    }

    public static String getCachedString() {
        return cachedString;
    }

    public static Long parseDateTime(String str) {
        return parseDate(str, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Returns null for empty or unparsable text. The text is read in the default zone and the
     * zone's raw offset is then added, so outside daylight-saving time the written clock time
     * counts as UTC: 08:00:00 read in a UTC+8 zone becomes 08:00 UTC.
     */
    public static Long parseDate(String str, String format) {
        if (TextUtils.isEmpty(str))
            return null;

        Calendar instance = Calendar.getInstance();
        int zoneOffset = instance.get(Calendar.ZONE_OFFSET);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        try {

            Date date = simpleDateFormat.parse(str);
            if (date == null) return null;

            instance.setTime(date);

            instance.add(Calendar.MILLISECOND, zoneOffset);

            instance.getTimeInMillis();

        } catch (ParseException e) {
            return null;
        }

        return instance.getTimeInMillis();
    }

    public static boolean isEmpty(String originText) {
        if (originText == null || "".equals(originText)) {
            return true;
        }
        return false;
    }

    /**
     * False when either argument is null; the whole text must match, not just part of it.
     */
    public static boolean matchesPattern(Pattern pattern, CharSequence sMatchedText) {
        return !(sMatchedText == null || pattern == null) && pattern.matcher(sMatchedText).matches();
    }

    public static boolean isMatchingPattern(Pattern pattern, CharSequence sMatchText) {
        return matchesPattern(pattern, sMatchText);
    }

    public static boolean isPhoneNumber(String number) {
        if (number == null) return false;
        return isMatchingPattern(phonePattern, number);
    }

    /**
     * An 11-digit number starting with 1 and a second digit from 3 to 9, optionally led by 0, 86
     * or +86.
     */
    public final static Pattern phonePattern = Pattern.compile("(?:0|86|\\+86)?1[3-9]\\d{9}");

    /**
     * The number must be plain digits, since Long.parseLong throws on letters, a plus sign or
     * empty text; leading zeros are dropped.
     */
    public static boolean isValidPhoneNumber(int countryCode, String number) {
        long nationalNumber = Long.parseLong(number);
        Phonenumber.PhoneNumber phoneNumber = new Phonenumber.PhoneNumber();
        phoneNumber.setCountryCode(countryCode);
        phoneNumber.setNationalNumber(nationalNumber);
        return phoneNumberUtil.isValidNumber(phoneNumber);
    }

    public static boolean isValidPhoneForCountry(CountryCode countryCode, String phone) {
        if (countryCode != null && countryCode.dialCode != 86) {
            return isValidPhoneNumber(countryCode.dialCode, phone);
        }
        return isPhoneNumber(phone);
    }

    /**
     * Accepts 2 to 12 GB2312 bytes inclusive: two ASCII letters pass, six Chinese characters at 2
     * bytes each pass, seven fail. An encoding error gives -1 and fails.
     */
    public static boolean isGbLengthInRange(String gbString) {
        int gbLength = getGbLength(gbString);
        return gbLength >= 2 && gbLength <= 12;
    }

    public static int getGbLength(String gbString) {
        String translatedString;
        try {
            // Decoding as ISO-8859-1 maps each byte to one char, so the length equals the GB2312
            // byte count.
            translatedString = new String(gbString.getBytes("gb2312"), StandardCharsets.ISO_8859_1);
            return translatedString.length();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * The delimiter goes only between tokens; an empty iterable gives an empty string.
     */
    public static String join(CharSequence delimiter, Iterable<? extends CharSequence> tokens) {
        StringBuilder sb = new StringBuilder();
        Iterator<? extends CharSequence> it = tokens.iterator();
        while (it.hasNext()) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append(delimiter);
            }
        }
        return sb.toString();
    }

    /**
     * Prepends the dial code's digits with no plus sign or separator: 44 and 7000 give 447000.
     */
    public static String addCountryCode(CountryCode countryCode, String phone) {
        if (countryCode == null || countryCode.dialCode == 86) return phone;
        return countryCode.dialCode + phone;
    }

}
