/*
 * Spring calls this initializer before the context is refreshed; it activates the mode-based
 * profile, then passes the context to S2.
 */
package jp.telvoria.spring;

import jp.telvoria.jpa.S2;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * アプリケーションコンテキスト初期化時の initializer
 */
public class SpringWebApplicaitonContextInitializer
        implements ApplicationContextInitializer<ConfigurableApplicationContext> {

    @Override
    public void initialize(ConfigurableApplicationContext applicationContext) {
        // Profiles must be active before refresh so that profile-specific bean definitions are
        // selected.
        SpringProfileConfigurationUtils.setDefaultProfile(applicationContext);
        S2.setContext(applicationContext);
    }

}
