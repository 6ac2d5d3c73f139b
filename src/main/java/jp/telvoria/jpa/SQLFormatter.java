/*
 * Reflows one-line SQL or JPQL for debug output by walking its tokens and inserting line breaks
 * before from, where, order by and group by, before each join while in the from part, and before
 * each and while in the where part. A mode variable remembers which clause is open, and a first
 * flag decides whether the next plain token gets a leading space. Keyword matching ignores case.
 */
package jp.telvoria.jpa;

import java.io.EOFException;

import jp.telvoria.text.CustomStringTokenizer;

/**
 * SQL を読みやすくするためのフォーマッター。
 */
public class SQLFormatter {

    private enum Mode {
        FROM, WHERE
    }

    /**
     * For example, with whitespace-separated tokens, "select a from T t join U u on x where p and
     * q order by a" becomes the lines "select a", "from T t", a tab-indented "join U u on x",
     * "where", a tab-indented "p", a tab-indented "and q" and "order by a".
     */
    public String format(String sql) {
        StringBuilder sb = new StringBuilder();
        CustomStringTokenizer st = new CustomStringTokenizer(sql);
        boolean first = true;
        Mode mode = null;
        try {
            while (st.hasNext()) {
                String token = st.next();
                String s = token.toLowerCase();
                if ("from".equals(s)) {
                    sb.append("\n");
                    sb.append(token);
                    first = false;
                    mode = Mode.FROM;
                } else if (mode == Mode.FROM && ("left".equals(s) || "right".equals(s) || "join".equals(s))) {
                    sb.append("\n\t");
                    sb.append(token);
                    // Copies tokens up to and including the next join, so "left outer join" stays
                    // on one indented line.
                    while (!"join".equals(s)) {
                        token = st.next();
                        sb.append(' ');
                        sb.append(token);
                        s = token.toLowerCase();
                    }
                    first = false;
                } else if ("where".equals(s)) {
                    sb.append("\n");
                    sb.append(token);
                    sb.append("\n\t");
                    first = true;
                    mode = Mode.WHERE;
                } else if (mode == Mode.WHERE && "and".equals(s)) {
                    sb.append("\n\t");
                    sb.append(token);
                    first = false;
                } else if ("order".equals(s)) {
                    sb.append("\n");
                    sb.append(token);
                    // Consumes the word after order or group, normally by, and leaves first set so
                    // the next column follows its trailing space directly.
                    token = st.next();
                    sb.append(" ");
                    sb.append(token);
                    sb.append(" ");
                    first = true;
                    mode = null;
                } else if ("group".equals(s)) {
                    sb.append("\n");
                    sb.append(token);
                    token = st.next();
                    sb.append(" ");
                    sb.append(token);
                    sb.append(" ");
                    first = true;
                    mode = null;
                } else {
                    if (first) {
                        first = false;
                    } else {
                        sb.append(' ');
                    }
                    sb.append(token);
                }
            }
        } catch (EOFException e) {
            // Any EOFException from the tokenizer is rethrown unchecked with the whole SQL in the
            // message.
            throw new RuntimeException("format error: sql=" + sql, e);
        }
        return sb.toString();
    }

    public static void main(String[] args) throws EOFException {
        String sql = "select distinct e.*, ne.* from  KanjiNormalEvent ne  "
                + " join KanjiEvent e using (id) "
                + " join KanjiShop s on ne.shop_id = s.id"
                + " left join kanjishop_kanjiscene ss on s.id=ss.kanjishop_id"
                + " where "
                + " e.beginTimestamp <= :comingTimestamp and"
                + " (e.endTimestamp < :comingTimestamp or e.endTimestamp is null) and"
                + " (|/((latitude - :latitude)^2 + (longitude - :longitude)^2)) * 111 * 1000 <= :meters and"
                + " minPeople <= :numOfPeople and"
                + " (:numOfPeople < maxPeople or maxPeople is null) and"
                + " ss.scenes_id = :scene and"
                + " ne.timetable_id is null"
                + " order by discountRate desc";

        System.out.println(new SQLFormatter().format(sql));
    }

}
