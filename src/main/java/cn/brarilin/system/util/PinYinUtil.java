package cn.brarilin.system.util;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Sort keys for Chinese names: the first letter of each character's pinyin; characters that are
 * not Chinese stay as they are.
 */
public class PinYinUtil {

    public static String getPinYinHeadChar(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder heads = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
            heads.append(pinyin == null || pinyin.length == 0 ? c : pinyin[0].charAt(0));
        }
        return heads.toString();
    }

}
