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
        try {
            BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(context.getResources()
                       .getAssets().open(file)));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line).append('\n');
            }
            result = stringBuilder.toString();

        } catch( IOException e) {
            result = "";
        }
        return result;
    }
}
