/*
 * Splits text on whitespace but keeps a single-quoted run together, spaces included. The
 * constructor and next both skip whitespace afterwards, so pos always sits on a token's first
 * character or at the end, and hasNext needs only a length check.
 */
package jp.telvoria.text;

import java.io.EOFException;

/**
 * 空白文字で区切るトークナイザ。<br>
 * シングルクォートで囲まれた SQL のリテラルは、空白を含めて一つのトークンとする。
 */
public class CustomStringTokenizer {

    private final String text;
    private int pos;

    /**
     * @param text 分割する文字列
     */
    public CustomStringTokenizer(String text) {
        this.text = text;
        skipSpaces();
    }

    /**
     * 次のトークンがあるかどうか。
     *
     * @return あれば true
     */
    public boolean hasNext() {
        return pos < text.length();
    }

    /**
     * 次のトークンを得る。
     *
     * @return トークン
     * @throws EOFException トークンが残っていない場合
     */
    public String next() throws EOFException {
        if (!hasNext()) {
            throw new EOFException("no more tokens");
        }
        int start = pos;
        boolean quoted = false;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (c == '\'') {
                // Each quote flips the state, so "a 'b c' d" gives the middle token "'b c'" with
                // its quotes, and an unclosed quote runs to the end of the text.
                quoted = !quoted;
            } else if (!quoted && Character.isWhitespace(c)) {
                break;
            }
            pos++;
        }
        String token = text.substring(start, pos);
        skipSpaces();
        return token;
    }

    private void skipSpaces() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

}
