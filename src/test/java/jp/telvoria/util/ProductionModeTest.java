/*
 * Checks that productToken switches Spring's default profile and the Log4j 2 configuration file
 * together. A blank token means dev with DEBUG, and any other token means production with INFO for
 * the jp.telvoria logger. Both system properties are read when the instance is made and put back
 * after each test.
 */
package jp.telvoria.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import jp.telvoria.servlet.Log4J2WebConfigurationUtils;
import jp.telvoria.spring.SpringProfileConfigurationUtils;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationFactory;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;

class ProductionModeTest {

    private final String token = System.getProperty("productToken");
    private final String log4jFile = System.getProperty("log4j.configurationFile");

    @AfterEach
    void restore() {
        set("productToken", token);
        set("log4j.configurationFile", log4jFile);
    }

    /**
     * System.setProperty rejects a null value, so a property that was unset is cleared instead.
     */
    private static void set(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    @Test
    void devWithoutProductToken() {
        // A single space counts as unset, because ProductionModeUtils trims the token before
        // checking it.
        System.setProperty("productToken", " ");
        assertMode("dev", "log4j2-web-dev.xml", Level.DEBUG);
    }

    @Test
    void productionWithProductToken() {
        System.setProperty("productToken", "shop");
        assertMode("production", "log4j2-web-production.xml", Level.INFO);
    }

    private void assertMode(String profile, String file, Level level) {
        GenericApplicationContext ctx = new GenericApplicationContext();
        SpringProfileConfigurationUtils.setDefaultProfile(ctx);
        assertArrayEquals(new String[] {profile}, ctx.getEnvironment().getActiveProfiles());

        Log4J2WebConfigurationUtils.init();
        assertEquals(file, System.getProperty("log4j.configurationFile"));
        // Loading the chosen file from the classpath by hand reads the level it sets for
        // jp.telvoria, apart from any logger context already running.
        Configuration config = ConfigurationFactory.getInstance().getConfiguration(new LoggerContext(file),
                ConfigurationSource.fromResource(file, getClass().getClassLoader()));
        config.initialize();
        assertEquals(level, config.getLoggerConfig("jp.telvoria").getLevel());
    }
}
