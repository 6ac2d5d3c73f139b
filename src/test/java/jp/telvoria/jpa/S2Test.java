/*
 * Checks how S2 obtains its Spring context. The context can come lazily from a query, explicitly
 * from init, under a profile chosen by the productToken system property, or from a web
 * ContextLoader through an initializer. Each test starts with the property cleared and no context
 * held. Afterwards the context is closed and the property is put back as it was when the test
 * instance was made.
 */
package jp.telvoria.jpa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

class S2Test {

    /**
     * Read in the field initializer, before clear removes it, since JUnit Jupiter makes a new
     * instance for each test method.
     */
    private final String token = System.getProperty("productToken");

    @BeforeEach
    void clear() {
        System.clearProperty("productToken");
        // Dropping any held context makes each test load its own instead of reusing one from an
        // earlier test.
        S2.setContext(null);
    }

    @AfterEach
    void restore() {
        close();
        if (token == null) {
            System.clearProperty("productToken");
        } else {
            System.setProperty("productToken", token);
        }
    }

    /**
     * restore calls this after every test, so each test must leave a context in S2 for the cast
     * and close to work on.
     */
    private static void close() {
        ((ConfigurableApplicationContext) S2.getContext()).close();
        S2.setContext(null);
    }

    @Test
    void initLoadsApplicationContextInDevMode() throws Exception {
        S2.init();
        assertArrayEquals(new String[] {"dev"}, S2.getContext().getEnvironment().getActiveProfiles());
        assertTrue(S2.get("transactionManager") instanceof JpaTransactionManager);
        assertSame(S2.get(RunService.class), RunService.get());
        assertTrue(S2.getEntityManager().getMetamodel().getEntities().size() > 0);

        assertEquals("value", RunService.get().call(() -> "value"));
        AtomicBoolean ran = new AtomicBoolean();
        RunService.get().run(() -> ran.set(true));
        assertTrue(ran.get());
    }

    /**
     * No init here: building and running the query alone must bring Spring up, and the id 0 is
     * expected to match no row.
     */
    @Test
    void createQueryStartsSpringWhenNothingElseDid() {
        assertEquals(0, new SQLBuilder().setSelect("e").setFrom("Item e").setWhere("e.id = 0").createQuery()
                .getResultList().size());
    }

    @Test
    void productTokenPicksItsOwnFileWhereThereIsOne() {
        // "ci" is expected to load an extra file defining ciOnly under the production profile,
        // while "nofile" adds nothing but still yields the common beans such as
        // transactionManager.
        System.setProperty("productToken", "ci");
        S2.init();
        assertTrue(S2.getContext().containsBean("ciOnly"));
        assertArrayEquals(new String[] {"production"}, S2.getContext().getEnvironment().getActiveProfiles());
        // The first context is closed before the second init so the two are not open together;
        // restore closes the second.
        close();

        System.setProperty("productToken", "nofile");
        S2.init();
        assertFalse(S2.getContext().containsBean("ciOnly"));
        assertTrue(S2.getContext().containsBean("transactionManager"));
    }

    @Test
    void webStartHandsTheContextToS2() {
        MockServletContext servletContext = new MockServletContext();
        // The initializer named here is what passes the web context to S2, as the assertSame
        // checks below confirm.
        servletContext.addInitParameter(ContextLoader.CONFIG_LOCATION_PARAM, "classpath:applicationContext.xml");
        servletContext.addInitParameter(ContextLoader.CONTEXT_INITIALIZER_CLASSES_PARAM,
                "jp.telvoria.spring.SpringWebApplicaitonContextInitializer");
        WebApplicationContext web = new ContextLoader().initWebApplicationContext(servletContext);

        assertSame(web, S2.getContext());
        assertSame(web.getBean(RunService.class), S2.get(RunService.class));
        assertArrayEquals(new String[] {"dev"}, web.getEnvironment().getActiveProfiles());
    }
}
