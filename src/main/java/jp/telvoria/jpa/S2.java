package jp.telvoria.jpa;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import jp.telvoria.spring.SpringProfileConfigurationUtils;
import jp.telvoria.util.ProductionModeUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * spring framework への static な用にアクセスユーティリティ。
 *
 */
public final class S2 {

    private static final Logger logger = LogManager.getLogger();

    /** アプリケーション一つにつき一つの context とする。 */
    private static ApplicationContext context;

    private S2() {
        // 処理なし
    }

    /**
     * spring framework の ApplicationContext を得る。<p>
     * 初期化済みでなければ、初期化する。
     * @return ApplicationContext
     */
    public static ApplicationContext getContext() {
        // init() does nothing once a context exists, so repeated calls are cheap.
        init();
        return context;
    }

    /**
     * ApplicationContext を設定する。
     * @param context ApplicationContext
     */
    public static void setContext(ApplicationContext context) {
        S2.context = context;
    }

    /**
     * Spring framework を初期化します。<br>
     * すでに初期化済みなら何もしない。<br>
     * applicationContext_token.xml がないかどうかを確認し、なければ applicationContext.xml を読み込む。<br>
     */
    public static void init() {
        // A context passed to setContext also counts as initialized, and no XML is loaded then.
        if (context != null) {
            return;
        }

        // スプリングの設定ファイルを得る。
        String filename = "applicationContext.xml";
        // With token "prod", applicationContext_prod.xml is used if it is on the classpath.
        // Otherwise the default file is loaded.
        String productToken = ProductionModeUtils.getProductToken();
        if (productToken != null) {
            String newFilename = "applicationContext_" + productToken + ".xml";
            URL url = S2.class.getClassLoader().getResource(newFilename);
            if (url != null) {
                filename = newFilename;
            }
        }

        init(filename);
    }

    /**
     * Spring framework を指定した設定ファイルで初期化します。<br>
     * applicationContext_token.xml がないかどうかを確認しない。<br>
     * @param filename スプリングの設定ファイル名
     */
    public static void init(String filename) {
        logger.info("spring framework を " + filename + " で初期化。");

        // スプリングを初期化。
        GenericXmlApplicationContext context = new GenericXmlApplicationContext();
        // The profile must be set before load and refresh, or profile-specific beans are not
        // selected.
        SpringProfileConfigurationUtils.setDefaultProfile(context);
        context.load(filename);
        // The context is assigned before refresh. Beans that call S2 while being created then find
        // this context instead of starting a second init.
        S2.context = context;
        context.refresh();
        // Closes the context when the JVM exits.
        context.registerShutdownHook();
    }

    /**
     * spring framework から Bean を（Spring の生成したプロキシを経由して）取得する。
     * spring 側が初期化されていなければ開始する。
     *
     * @param <T> 型
     * @param beanName spring のコンポーネントにつけられた Bean 名
     * @return コンポーネント
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(String beanName) {
        return (T) getContext().getBean(beanName);
    }

    /**
     * spring framework から Bean を（Spring の生成したプロキシを経由して）型を元に取得する。<br>
     * spring 側が初期化されていなければ開始する。
     *
     * @param <T> 型
     * @param type 型(clazz)
     * @return コンポーネント
     */
    public static <T> T get(Class<T> type) {
        return getContext().getBean(type);
    }

    /**
     * EntityManager を得る。
     * @return EntityManager
     */
    public static EntityManager getEntityManager() {
        return (EntityManager) getContext().getBean("entityManager");
    }


    /**
     * 指定したエンティティの ID を取得する。
     * @param list エンティティList
     * @return ID List
     */
    public static List<Long> toEntityIds(List<? extends BaseEntity> list) {
        // Gives one id per entity, in list order. Unsaved entities add null entries.
        List<Long> ids = new ArrayList<Long>();
        for (BaseEntity entity : list) {
            ids.add(entity.getId());
        }
        return ids;
    }

    /**
     * Spring 終了フックを登録する。
     */
    public static void registerShutdownHook() {
        // The cast holds for contexts built by init(). A context given to setContext must also
        // extend AbstractApplicationContext, or this throws ClassCastException.
        AbstractApplicationContext c = (AbstractApplicationContext) getContext();
        // Spring終了フックを登録
        c.registerShutdownHook();
    }

}
