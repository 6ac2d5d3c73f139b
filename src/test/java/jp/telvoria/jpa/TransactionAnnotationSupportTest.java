/*
 * Checks how @Transactional on SampleService behaves. A normal return commits, and a thrown
 * exception rolls back and is rethrown. A failing commit surfaces its own error, and the
 * rollback-rule attributes are refused before anything is persisted.
 */
package jp.telvoria.jpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.transaction.NotSupportedException;

import org.junit.jupiter.api.Test;
import org.springframework.dao.DataIntegrityViolationException;

class TransactionAnnotationSupportTest {

    private final SampleService service = S2.get(SampleService.class);

    @Test
    void commitsOnReturn() {
        Item item = service.save(new Item("commit", 1));
        assertNotNull(S2.getEntityManager().find(Item.class, item.getId()));
    }

    @Test
    void rollsBackAndRethrowsOnThrow() {
        Item item = new Item("rollback", 1);
        assertThrows(IllegalStateException.class, () -> service.saveAndFail(item));
        // persist has already set the id, yet find returns nothing because the insert was rolled
        // back.
        assertNotNull(item.getId());
        assertNull(S2.getEntityManager().find(Item.class, item.getId()));
    }

    @Test
    void failedCommitRethrowsItsOwnError() {
        Item item = service.save(new Item("commit fails", 1));
        // 300 characters are expected to overflow the name column, so the commit fails and the
        // stored name stays "commit fails".
        item.setName("x".repeat(300));
        assertThrows(DataIntegrityViolationException.class, () -> service.update(item));
        assertEquals("commit fails", S2.getEntityManager().find(Item.class, item.getId()).getName());
    }

    @Test
    void rollbackForAndNoRollbackForAreNotSupported() {
        Item item = new Item("rollbackFor", 1);
        assertThrows(NotSupportedException.class, () -> service.saveWithRollbackFor(item));
        assertThrows(NotSupportedException.class, () -> service.saveWithRollbackForClassName(item));
        assertThrows(NotSupportedException.class, () -> service.saveWithNoRollbackFor(item));
        assertThrows(NotSupportedException.class, () -> service.saveWithNoRollbackForClassName(item));
        // A null id shows that none of the four calls reached persist.
        assertNull(item.getId());
    }
}
