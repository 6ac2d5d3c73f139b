/*
 * Checks the JPQL text SQLBuilder builds when a child extends a parent. Parent clauses come first
 * and each where condition gets its own parentheses. Group by and order by fragments are joined
 * with a comma unless a fragment already starts with one, and any leading spaces are kept as
 * given.
 */
package jp.telvoria.jpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SQLBuilderTest {

    @Test
    void parentAndChildJoinIntoOneJpql() {
        SQLBuilder parent = new SQLBuilder().setSelect("e").setFrom("Item e").setWhere("e.price > :min")
                .groupBy("e.name").groupBy(", e.id").orderBy("e.name").orderBy("e.id").param("min", 1);
        SQLBuilder child = new SQLBuilder(parent).from("join e.owner o").and("o.name = :owner")
                .groupBy("o.id").orderBy("  , o.name").param("owner", "x");

        assertEquals("select e from Item e join e.owner o where (e.price > :min) and ((o.name = :owner))"
                + " group by e.name, e.id, o.id order by e.name, e.id  , o.name", child.buildSQL());

        String debug = child.toDebugString();
        // The debug form puts each clause on its own line, indents joins and conditions with a
        // tab, and lists the params after ";\n(params)".
        assertTrue(debug.startsWith("select e\nfrom Item e\n\tjoin e.owner o\nwhere\n\t(e.price > :min)\n\tand ((o.name = :owner))"), debug);
        assertTrue(debug.contains(";\n(params)") && debug.contains("\n\towner=x") && debug.contains("\n\tmin=1"), debug);
    }

    @Test
    void orConditionStaysWholeWhenAnotherIsAdded() {
        SQLBuilder own = new SQLBuilder().setSelect("e").setFrom("Item e").setWhere("e.price = 1 or e.price = 2");
        assertEquals("select e from Item e where (e.price = 1 or e.price = 2) and (e.id = 3)",
                own.and("e.id = 3").buildSQL());

        SQLBuilder parent = new SQLBuilder().setSelect("e").setFrom("Item e").setWhere("e.price = 1 or e.price = 2");
        // An or condition in either builder stays inside one pair of parentheses, so the added and
        // cannot bind to only its last part. The child's where also gains a leading space inside
        // them.
        assertEquals("select e from Item e where (e.price = 1 or e.price = 2) and ( e.id = 3 or e.id = 4)",
                new SQLBuilder(parent).where("e.id = 3 or e.id = 4").buildSQL());
    }
}
