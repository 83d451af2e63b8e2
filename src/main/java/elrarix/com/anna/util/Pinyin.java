/*
 * Converts Chinese characters to toneless pinyin with pinyin4j. getCharPinyin returns the first
 * reading of one character. getStringPinyin joins these readings character by character and keeps
 * any character that has no reading unchanged. The pinyin field holds only the latest lookup and
 * is overwritten on each call.
 */
package elrarix.com.anna.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class Pinyin {
    private HanyuPinyinOutputFormat format = null;
    private String[] pinyin;

    public Pinyin() {
        format = new HanyuPinyinOutputFormat();
        // Tone marks are dropped; the other format settings keep the library defaults.
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public String getCharPinyin(char c) {

        // Reset first so that a failed lookup cannot return the previous character's result.
        pinyin = null;

        try {
            pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);

        } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
            badHanyuPinyinOutputFormatCombination.printStackTrace();
        }
        // Null means the library has no reading for this char, as with a Latin letter or a digit.
        if (pinyin == null)
            return null;
        // Characters with several readings return only the first one.
        return pinyin[0];
    }

    public String getStringPinyin(String str) {

        if (str == null) {
            // A null input yields "#" instead of null.
            return "#";
        }
        String tempPinyin = null;
        StringBuffer sb = new StringBuffer();
        // For example, "北京a" gives "beijinga".
        for (int i = 0; i < str.length(); ++i) {
            tempPinyin = getCharPinyin(str.charAt(i));
            if (tempPinyin == null) {
                sb.append(str.charAt(i));
            } else {
                sb.append(tempPinyin);
            }
        }
        return sb.toString();
    }
}
