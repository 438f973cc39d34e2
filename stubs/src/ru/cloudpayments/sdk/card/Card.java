// Stand-in for the CloudPayments SDK's Card (ru.cloudpayments.sdk): card checks and a plain, unencrypted cryptogram.
package ru.cloudpayments.sdk.card;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class Card {
    private final String number;
    private final String expDate;
    private final String cvv;

    public Card(String number, String expDate, String cvv) {
        this.number = number;
        this.expDate = expDate;
        this.cvv = cvv;
    }

    /** Luhn check over 13 to 19 digits. */
    public static boolean isValidNumber(String number) {
        if (number == null || !number.matches("\\d{13,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1 && (d *= 2) > 9) d -= 9;
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** MMYY (or MM/YY), valid up to the end of that month. */
    public static boolean isValidExpDate(String expDate) {
        String s = expDate == null ? "" : expDate.replace("/", "");
        if (!s.matches("\\d{4}")) return false;
        int month = Integer.parseInt(s.substring(0, 2));
        int year = 2000 + Integer.parseInt(s.substring(2));
        Calendar now = Calendar.getInstance();
        int nowYear = now.get(Calendar.YEAR), nowMonth = now.get(Calendar.MONTH) + 1;
        return month >= 1 && month <= 12 && (year > nowYear || year == nowYear && month >= nowMonth);
    }

    /** "01" + first six and last four digits + YYMM + Base64 of the card fields and the public id. */
    public String cardCryptogram(String publicId) throws UnsupportedEncodingException, NoSuchPaddingException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException {
        String exp = expDate.replace("/", "");
        String data = number + "@" + exp + "@" + cvv + "@" + publicId;
        return "01" + number.substring(0, 6) + number.substring(number.length() - 4) + exp.substring(2) + exp.substring(0, 2)
                + Base64.encodeToString(data.getBytes("UTF-8"), Base64.NO_WRAP);
    }
}
