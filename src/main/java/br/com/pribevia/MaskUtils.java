/*
 * Static helpers for masks in which '#' takes the next input character: one strips given
 * characters from a string, the other copies literal mask characters and fills each '#' in turn.
 */
package br.com.pribevia;

import java.util.Set;

public abstract class MaskUtils {

    public static String removeChars(String value, Set<String> charsToRemove) {

        String valueReturn = value;

        for (String mask : charsToRemove) {
            valueReturn = valueReturn.replaceAll("[" + mask + "]", "");
        }

        return valueReturn;
    }

    public static String applyMask(String mask, String value) {

        int j=0;
        String sMasked = "";
        char[] maskChars = mask.toCharArray();

        for(char maskElem : maskChars){
            if(maskElem != '#'){
                sMasked += maskElem;
            } else {
                try {
                    sMasked += value.charAt(j);
                } catch(Exception e) {
                    return sMasked;
                }
                j++;
            }
        }

        return sMasked;
    }
}
