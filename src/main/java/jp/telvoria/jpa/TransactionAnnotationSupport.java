/*
 * Around advice that runs each method execution annotated with Spring's Transactional inside a
 * transaction from the "transactionManager" bean, looked up through S2. It copies name,
 * propagation, isolation, timeout and read-only from the annotation into a transaction definition,
 * begins the transaction, proceeds, then commits on return or rolls back on any Throwable.
 */
package jp.telvoria.jpa;

import java.lang.reflect.Method;

import javax.transaction.NotSupportedException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/*
 * Transactional アノテーションが設定されたメソッドを
 * transactionManager のトランザクション内で実行するアスペクト。
 */
@Aspect
public class TransactionAnnotationSupport {

    private static final Logger logger = LogManager.getLogger();

    @Pointcut(value = "@annotation(org.springframework.transaction.annotation.Transactional)")
    public void transactionalMethod() {
    }

    /**
     * spring の org.springframework.transaction.annotation.Transactional のアノテーションが設定されたメソッドのトランザクション開始処理。
     */
    @Around(value = "transactionalMethod() && execution(* *.*(..))")
    public Object onTransaction(ProceedingJoinPoint pjp) throws Throwable {
        MethodSignature methodSignature = (MethodSignature) pjp.getSignature();
        Method method = methodSignature.getMethod();

        DefaultTransactionDefinition definition = new DefaultTransactionDefinition();
        Transactional transactional = method.getAnnotation(Transactional.class);
        // The annotation's value becomes only the definition's name; the manager is always the one
        // looked up below.
        definition.setName(transactional.value());
        definition.setPropagationBehavior(transactional.propagation().value());
        definition.setIsolationLevel(transactional.isolation().value());
        definition.setTimeout(transactional.timeout());
        definition.setReadOnly(transactional.readOnly());
        // Any rollback rule attribute makes the call fail with NotSupportedException before a
        // transaction is opened or the method runs.
        if (transactional.rollbackFor().length != 0) {
            throw new NotSupportedException("rollbackFor パラメータはまだサポートしていません。");
        }
        if (transactional.rollbackForClassName().length != 0) {
            throw new NotSupportedException("rollbackFor パラメータはまだサポートしていません。");
        }
        if (transactional.noRollbackFor().length != 0) {
            throw new NotSupportedException("rollbackFor パラメータはまだサポートしていません。");
        }
        if (transactional.noRollbackForClassName().length != 0) {
            throw new NotSupportedException("rollbackFor パラメータはまだサポートしていません。");
        }

        if (logger.isDebugEnabled()) {
            logger.debug("begin: method=" + method + ", transactionDefinition=" + definition);
        }

        JpaTransactionManager transactionManager = S2.get("transactionManager");
        // Propagation is handled by the manager, so with the default REQUIRED a call nested inside
        // another transactional method joins the outer transaction.
        TransactionStatus transactionStatus = transactionManager.getTransaction(definition);
        try {
            Object object = pjp.proceed();
            logger.debug("commit: method=" + method);
            // Commit sits inside the try, so a failing commit also reaches the rollback branch.
            transactionManager.commit(transactionStatus);
            return object;
        } catch (Throwable e) {
            // Rollback happens for checked exceptions too, unlike Spring's default rule, and is
            // logged at info level with the cause.
            logger.info("rollback: method=" + method, e);
            // The status is checked first because a commit that already completed the transaction
            // before throwing must not be rolled back again.
            if (!transactionStatus.isCompleted()) {
                transactionManager.rollback(transactionStatus);
            }
            throw e;
        }
    }

}
