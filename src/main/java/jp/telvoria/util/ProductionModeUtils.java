package jp.telvoria.util;

/**
 * 本番モードかどうかを判定するユーティリティ。<br>
 * JVM のシステムプロパティ productToken が設定されていれば本番モードとする。
 */
public final class ProductionModeUtils {

    private ProductionModeUtils() {}

    /**
     * プロダクトトークンを得る。
     *
     * @return システムプロパティ productToken の値。未設定または空白のみの場合は null
     */
    public static String getProductToken() {
        String token = System.getProperty("productToken");
        // A whitespace-only value counts as unset, so productToken=" " still means dev mode. A set
        // value is returned untrimmed.
        if (token == null || token.trim().isEmpty()) {
            return null;
        }
        return token;
    }

    /**
     * 本番モードかどうか。
     *
     * @return プロダクトトークンが設定されていれば true
     */
    public static boolean isProduct() {
        return getProductToken() != null;
    }

}
