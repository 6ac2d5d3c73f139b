package jp.telvoria.util;

/**
 * 文字列ユーティリティ。
 */
public final class StringUtils {

    private StringUtils() {}

    /**
     * 空かどうか。
     *
     * @param cs 文字列（null でもよい）
     * @return null または長さ 0 なら true
     */
    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    /**
     * 先頭の空白文字を取り除く。
     *
     * @param s 文字列
     * @return 先頭の空白文字を除いた文字列
     */
    public static String chopPrefixSpaces(String s) {
        // s must not be null. A string of only whitespace gives "".
        int i = 0;
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        return s.substring(i);
    }

}
