/*
 * Chooses the log4j2 configuration file by production mode, publishes it through the
 * log4j.configurationFile system property, then logs the chosen file name.
 */
package jp.telvoria.servlet;

import jp.telvoria.util.ProductionModeUtils;

import org.apache.logging.log4j.LogManager;

/**
 * log4j2 に関する Web用 設定
 */
public final class Log4J2WebConfigurationUtils {

    private Log4J2WebConfigurationUtils() {}

    /**
     * log4j2 の設定ファイルを環境に応じて切り替える。
     */
    public static void init() {
        String configFilename;
        if (ProductionModeUtils.isProduct()) {
            configFilename = "log4j2-web-production.xml";
        } else {
            configFilename = "log4j2-web-dev.xml";
        }

        // Set before the LogManager call below, so a first log4j2 initialization loads this file.
        System.setProperty("log4j.configurationFile", configFilename);

        LogManager.getLogger().info("Log4J2 初期化: 設定ファイル=" + configFilename);
    }

}
