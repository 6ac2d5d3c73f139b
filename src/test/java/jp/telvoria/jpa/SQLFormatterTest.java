/*
 * Checks the layout SQLFormatter produces. Select, from and where start their own lines, joins and
 * and-conditions are indented by a tab, and quoted literals and join fetch stay intact. A dangling
 * left fails with a message starting "format error".
 */
package jp.telvoria.jpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class SQLFormatterTest {

    @Test
    void mainPrintsClausesOnTheirOwnLines() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // System.out is swapped for a UTF-8 buffer so main's printed output can be read, and the
        // finally block restores it even if main throws.
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            SQLFormatter.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = buffer.toString(StandardCharsets.UTF_8);
        assertTrue(text.startsWith("select distinct e.*, ne.*\nfrom KanjiNormalEvent ne\n\tjoin KanjiEvent e using (id)\n"), text);
        assertTrue(text.contains("\n\tleft join kanjishop_kanjiscene ss on s.id=ss.kanjishop_id\nwhere\n\te.beginTimestamp"), text);
        assertTrue(text.contains("\n\tand ne.timetable_id is null\norder by discountRate desc"), text);
    }

    @Test
    void quotedLiteralIsKeptWhole() {
        // The literal keeps its double space and its own "and", so lines are split only outside
        // quotes.
        assertEquals("select e\nfrom Item e\nwhere\n\te.name = 'a and  b'\n\tand e.id = 1",
                new SQLFormatter().format("select e from Item e where e.name = 'a and  b' and e.id = 1"));
    }

    @Test
    void joinFetchStaysOnItsJoinLine() {
        assertEquals("select e\nfrom Item e\n\tleft join fetch e.notes n\n\tjoin fetch e.tags\nwhere\n\te.id = 1",
                new SQLFormatter().format("select e from Item e left join fetch e.notes n join fetch e.tags where e.id = 1"));
    }

    @Test
    void leftWithoutJoinIsFormatError() {
        // A left with no join after it cannot be laid out, so format must throw.
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> new SQLFormatter().format("select e from Item e left"));
        assertTrue(e.getMessage().startsWith("format error"), e.getMessage());
    }
}
