/*
 * Runs SQLBuilder queries against three saved Item rows whose names share a per-run prefix, so
 * rows from other tests or earlier runs do not match. It covers binding parameters from a child
 * builder and its parent, native queries that return scalars or entities, and cache hints. It also
 * covers the error message for bad JPQL and a regexp function.
 */
package jp.telvoria.jpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SQLBuilderQueryTest {

    /**
     * nanoTime makes the prefix differ per run. tagged filters on it with a like pattern and
     * orders by id, and the list comparisons rely on that order being abc, abbc, xyz.
     */
    private static final String TAG = "q" + System.nanoTime() + "-";
    private static Item abc;
    private static Item abbc;
    private static Item xyz;

    @BeforeAll
    static void rows() {
        SampleService service = S2.get(SampleService.class);
        abc = service.save(new Item(TAG + "abc", 10));
        abbc = service.save(new Item(TAG + "abbc", 20));
        xyz = service.save(new Item(TAG + "xyz", 30));
    }

    private static SQLBuilder tagged(String select) {
        return new SQLBuilder().setSelect(select).setFrom("Item e").setWhere("e.name like :tag")
                .param("tag", TAG + "%").orderBy("e.id");
    }

    @Test
    void createQueryBindsParamsOfChildAndParent() {
        // tag is bound on the parent and min on the child. Price >= 20 keeps abbc (20) and xyz
        // (30) and drops abc (10).
        SQLBuilder child = new SQLBuilder(tagged("e")).and("e.price >= :min").param("min", 20);
        List<?> rows = child.createQuery().getResultList();
        assertEquals(Arrays.asList(abbc, xyz), rows);
        assertEquals(rows, child.createQuery(S2.getEntityManager()).getResultList());

        @SuppressWarnings("unchecked")
        List<Long> ids = S2.toEntityIds((List<Item>) rows);
        assertEquals(Arrays.asList(abbc.getId(), xyz.getId()), ids);
    }

    @Test
    void createNativeQueryReturnsRowsOrEntities() {
        EntityManager em = S2.getEntityManager();
        SQLBuilder names = tagged("e.name");
        List<String> expected = Arrays.asList(abc.getName(), abbc.getName(), xyz.getName());
        assertEquals(expected, names.createNativeQuery().getResultList());
        assertEquals(expected, names.createNativeQuery(em).getResultList());

        // Price 30 matches only xyz, and passing Item.class maps the e.* columns back to an
        // entity.
        SQLBuilder entities = tagged("e.*").and("e.price = :price").param("price", 30);
        assertEquals(Arrays.asList(xyz), entities.createNativeQuery(Item.class).getResultList());
        assertEquals(Arrays.asList(xyz), entities.createNativeQuery(em, Item.class).getResultList());
    }

    @Test
    void cacheHintsComeFromTheBuilderOrItsParent() {
        SQLBuilder parent = tagged("e");
        // The cacheable hint stays absent until setUseCache is called.
        assertFalse(parent.createQuery().getHints().containsKey("org.hibernate.cacheable"));

        parent.setUseCache(true, "items");
        Map<String, Object> hints = parent.createQuery().getHints();
        assertEquals(true, hints.get("org.hibernate.cacheable"));
        assertEquals("items", hints.get("org.hibernate.cacheRegion"));

        // The child picks up the parent's cacheable flag but not its region name, so the region
        // hint is missing.
        Map<String, Object> childHints = new SQLBuilder(parent).createQuery().getHints();
        assertEquals(true, childHints.get("org.hibernate.cacheable"));
        assertFalse(childHints.containsKey("org.hibernate.cacheRegion"));
    }

    @Test
    void badJpqlNamesTheSql() {
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> new SQLBuilder().setSelect("e").setFrom("NoSuchEntity e").createQuery());
        // The thrown message must quote the built statement after "sql=", so a failing query can
        // be traced to its text.
        assertTrue(e.getMessage().contains("sql=select e from NoSuchEntity e"), e.getMessage());
    }

    @Test
    void regexpMatchesWithPostgresOperator() {
        // "ab+c$" needs one or more b's followed by a final c, so abc and abbc match and xyz does
        // not.
        SQLBuilder builder = tagged("e").and("regexp(e.name, :pattern) = true").param("pattern", "ab+c$");
        assertEquals(Arrays.asList(abc, abbc), builder.createQuery().getResultList());
    }
}
