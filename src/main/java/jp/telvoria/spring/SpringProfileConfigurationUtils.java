/*
 * Activates exactly one Spring profile, production or dev, on a context's environment according to
 * production mode, replacing whatever profiles were active.
 */
package jp.telvoria.spring;

import jp.telvoria.util.ProductionModeUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * Spring プロファイル に関する設定
 */
public final class SpringProfileConfigurationUtils {

    private static final Logger logger = LogManager.getLogger();

    private SpringProfileConfigurationUtils() {}

    /**
     * Spring のプロファイルを環境に応じて切り替える
     *
     * @param ctx ApplicationContext
     */
    public static void setDefaultProfile(ApplicationContext ctx) {
        String profile;
        // For example, when isProduct is false only dev is active and production-only beans are
        // skipped.
        if (ProductionModeUtils.isProduct()) {
            profile = "production";
        } else {
            profile = "dev";
        }

        // The cast is needed because ApplicationContext exposes only the read-only Environment;
        // setActiveProfiles belongs to ConfigurableEnvironment.
        logger.info("default profile: " + profile);
        ((ConfigurableEnvironment) ctx.getEnvironment()).setActiveProfiles(profile);
    }

}
