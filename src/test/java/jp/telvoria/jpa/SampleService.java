/*
 * Spring service whose transactional methods persist or merge through S2's entity manager, used by
 * the entity and transaction tests. saveAndFail persists and then throws. Each of the four rule
 * methods carries one rollbackFor or noRollbackFor variant, and the tests expect every one to be
 * refused with NotSupportedException.
 */
package jp.telvoria.jpa;

import javax.transaction.NotSupportedException;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/** An application's bean with @Transactional methods. */
@Service
public class SampleService {

    @Transactional
    public <T> T save(T entity) {
        S2.getEntityManager().persist(entity);
        return entity;
    }

    @Transactional
    public <T> T update(T entity) {
        // merge returns the managed copy and leaves the argument detached, so callers must use the
        // return value.
        return S2.getEntityManager().merge(entity);
    }

    @Transactional
    public void saveAndFail(Object entity) {
        S2.getEntityManager().persist(entity);
        throw new IllegalStateException("fail after persist");
    }

    @Transactional(rollbackFor = IllegalStateException.class)
    public void saveWithRollbackFor(Object entity) throws NotSupportedException {
        S2.getEntityManager().persist(entity);
    }

    @Transactional(rollbackForClassName = "IllegalStateException")
    public void saveWithRollbackForClassName(Object entity) throws NotSupportedException {
        S2.getEntityManager().persist(entity);
    }

    @Transactional(noRollbackFor = IllegalStateException.class)
    public void saveWithNoRollbackFor(Object entity) throws NotSupportedException {
        S2.getEntityManager().persist(entity);
    }

    @Transactional(noRollbackForClassName = "IllegalStateException")
    public void saveWithNoRollbackForClassName(Object entity) throws NotSupportedException {
        S2.getEntityManager().persist(entity);
    }
}
