package org.telvania.garuda;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Utils {
    /**
     * Returns the whole asset text with each line ending turned into '\n', including a final one.
     * For example, "a\r\nb" becomes "a\nb\n". A null name or any read error gives an empty string.
     */
    public static String readAsset(String file, Context context) {

        if (file == null) {
            return "";
        }
        String result = "";
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader( new InputStreamReader(context.getResources()
                       .getAssets().open(file)));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line).append('\n');
            }
            result = stringBuilder.toString();

        } catch( IOException e) {
            result = "";
        } finally {
            if (bufferedReader != null) {
                try {
                    // Closing the reader closes the asset stream under it.
                    bufferedReader.close();
                } catch (IOException e) {
                    // The text is read already; nothing more to do.
                }
            }
        }
        return result;
    }

    /**
     * Takes a date written as "dd'th' MMM yyyy" in Locale.US and puts the day's own English
     * suffix in place of "th": "st" for 1, 21 and 31, "nd" for 2 and 22, "rd" for 3 and 23, and
     * "th" for every other day, 11 to 13 included. For example, "01th Mar 2027" becomes
     * "01st Mar 2027".
     */
    public static String withDayOfMonthSuffix(String shown) {
        return shown.replace("th", dayOfMonthSuffix(Integer.parseInt(shown.substring(0, 2))));
    }

    private static String dayOfMonthSuffix(int day) {
        if (day >= 11 && day <= 13) {
            return "th";
        }
        switch (day % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }
}
