/*
 * Exercises the entity base classes through SampleService. A saved Item gets an id and timestamps,
 * equals a freshly found copy, and an update from a stale copy fails with an optimistic lock
 * error. A Note without a version keeps its creation time while its update time moves forward.
 */
package jp.telvoria.jpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.persistence.OptimisticLockException;

import org.junit.jupiter.api.Test;

class EntityTest {

    private final SampleService service = S2.get(SampleService.class);

    @Test
    void baseEntityIsVersionedByUpdateTimestamp() throws Exception {
        // Unsaved items with the same name and price still differ, while the saved item below
        // equals its reloaded copy.
        assertNotEquals(new Item("same", 1), new Item("same", 1));

        Item item = service.save(new Item("versioned", 1));
        assertNotNull(item.getId());
        assertNotNull(item.getCreateTimestamp());
        assertNotNull(item.getUpdateTimestamp());
        assertTrue(item.toDebugString().contains("name=versioned"), item.toDebugString());

        Item stale = S2.getEntityManager().find(Item.class, item.getId());
        assertEquals(item, stale);
        assertEquals(item.hashCode(), stale.hashCode());

        // The 5 ms pause keeps the new update timestamp from landing in the same millisecond,
        // which the greater-than check needs.
        Thread.sleep(5);
        item.setName("renamed");
        Item updated = service.update(item);
        assertTrue(updated.getUpdateTimestamp().getTime() > stale.getUpdateTimestamp().getTime());

        // stale still carries the old update timestamp, so merging it after the rename must fail
        // and leave "renamed" in the database.
        stale.setName("stale");
        assertThrows(OptimisticLockException.class, () -> service.update(stale));
        assertEquals("renamed", S2.getEntityManager().find(Item.class, item.getId()).getName());
    }

    @Test
    void noVersionedBaseEntityMovesUpdateTimestampOnUpdate() throws Exception {
        Note note = new Note();
        note.setText("first");
        service.save(note);
        long created = note.getCreateTimestamp().getTime();
        assertEquals(created, note.getUpdateTimestamp().getTime());

        Thread.sleep(5);
        note.setText("second");
        service.update(note);
        Note loaded = S2.getEntityManager().find(Note.class, note.getId());
        assertEquals(created, loaded.getCreateTimestamp().getTime());
        assertTrue(loaded.getUpdateTimestamp().getTime() > created);
    }
}
