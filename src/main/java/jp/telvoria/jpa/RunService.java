package jp.telvoria.jpa;

import java.util.concurrent.Callable;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;

/**
 * 指定したメソッドを実行するための Service クラス。
 */
@Service
public class RunService {

    @PersistenceContext
    private EntityManager entityManager;

    /**
     * Fetched through S2, so the first call starts Spring if it is not running yet.
     */
    public static RunService get() {
        return S2.get(RunService.class);
    }

    /**
     * 指定した Callable を実行する。
     * @param callable 指定 Callable
     * @return Callable の戻り値（void の場合は無視すればよい）
     * @throws Exception 指定 Callable が例外を投げなければ、一切この method は例外を投げない。
     */
    public <V> V call(Callable<V> callable) throws Exception {
        // Runs in the caller's thread. Any exception from the callable passes through unchanged.
        return callable.call();
    }

    /**
     * 指定した Runnable を実行する。
     * @param runnable 指定 Runnable
     */
    public void run(final Runnable runnable) {
        runnable.run();
    }

}
