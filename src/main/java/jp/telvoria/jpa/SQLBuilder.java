package jp.telvoria.jpa;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import jp.telvoria.util.StringUtils;

/**
 * SQL を動的構築するためのクラス。親子構造があり子が親を含める。
 */
public class SQLBuilder {

    // 親 SQLBuilder（ない場合は null）
    private final SQLBuilder parent;
    // ":" 指定のパラメータ Map
    private final Map<String, Object> params = new HashMap<String, Object>();

    private StringBuilder select = new StringBuilder();
    private StringBuilder from = new StringBuilder();
    private StringBuilder where = new StringBuilder();
    private StringBuilder orderBy = new StringBuilder();
    private StringBuilder groupBy = new StringBuilder();

    /** 2次キャッシュを有効にするかどうか。 null の場合は parent を辿って決める。 */
    private Boolean useCache = null;
    /** キャッシュ領域。 */
    private String cacheRegion = null;

    /**
     * 親がない場合のコンストラクタ。
     */
    public SQLBuilder() {
        this.parent = null;
    }

    /**
     * 親にこのSQLを追加する。<br>
     * @param parent 親 null でもよい
     */
    public SQLBuilder(SQLBuilder parent) {
        this.parent = parent;
    }

    /**
     * デバッグ用文字列を得る。
     *
     * @return String
     */
    public String toDebugString() {
        StringBuilder sb = new StringBuilder();
        String sql = buildSQL();
        sb.append(new SQLFormatter().format(sql));
        sb.append(";").append("\n").append("(params)");
        // Walks from this builder up to the root, so the child's parameters are printed first. A
        // name set at several levels is printed once per level.
        SQLBuilder c = this;
        while (true) {
            Map<String, Object> params = c.params;
            for (String key : params.keySet()) {
                Object value = params.get(key);
                sb.append("\n\t").append(key).append('=').append(value);
            }
            if (c.parent == null) {
                break;
            }
            c = c.parent;
        }
        return sb.toString();
    }

    /**
     * パラメータ部分を設定する。<br>
     * 内部の parent を再帰的に処理する。<br>
     * @param query パラメータを設定する Query
     */
    public void setParam(Query query) {
        // Parents are bound first, so a child's value for the same name overwrites the parent's on
        // the query.
        if (parent != null) {
            parent.setParam(query);
        }
        for (String key : params.keySet()) {
            Object value = params.get(key);
            query.setParameter(key, value);
        }
    }

    /**
     * select 部のを設定する。<br>
     * 最上部の parent がそのまま select 文となり、その子がそれをラップする。
     *
     * @param value 設定する値
     * @return thisクラス
     */
    public SQLBuilder setSelect(String value) {
        // The set* methods replace the clause, while select()/from()/where() append with a leading
        // space.
        this.select = new StringBuilder(value);
        return this;
    }

    /**
     * from 部分を設定する。<br>
     * 最上部の parent がそのまま select 文となり、その子がそれをラップする。
     * @param value 設定する値
     * @return 自身のインスタンス
     */
    public SQLBuilder setFrom(String value) {
        this.from = new StringBuilder(value);
        return this;
    }

    /**
     * where 部分を設定する。<br>
     * 最上部の parent がそのまま select 文となり、その子がそれをラップする。
     * @param value 設定する値
     * @return 自身のインスタンス
     */
    public SQLBuilder setWhere(String value) {
        this.where = new StringBuilder(value);
        return this;
    }

    /**
     * orderBy 部分を設定する。<br>
     * 最上部の parent がそのまま select 文となり、その子がそれをラップする。
     * @param value 設定する値
     * @return 自身のインスタンス
     */
    public SQLBuilder setOrderBy(String value) {
        this.orderBy = new StringBuilder(value);
        return this;
    }

    /**
     * groupBy 部分を設定する。<br>
     * 最上部の parent がそのまま select 文となり、その子がそれをラップする。
     * @param value 設定する値
     * @return 自身のインスタンス
     */
    public SQLBuilder setGroupBy(String value) {
        this.groupBy = new StringBuilder(value);
        return this;
    }

    /**
     * select 情報を追加する。<br>
     * 最上部の parent がそのまま select 文となり、その子がそれをラップする。
     * @param value 追加する値
     * @return このクラス
     */
    public SQLBuilder select(String value) {
        // The space separates this part from the previous one. On an empty clause it leaves a
        // leading space, which the SQL ignores.
        this.select.append(' ').append(value);
        return this;
    }

    /**
     * from 情報を追加する。<br>
     * 最上部の parent がそのまま select 文となり、その子がそれをラップする。
     * @param value 追加する値
     * @return このクラス
     */
    public SQLBuilder from(String value) {
        this.from.append(' ').append(value);
        return this;
    }

    /**
     * where 情報を追加する。<br>
     * 最上部の parent がそのまま select 文となり、その子がそれをラップする。
     * @param value 追加する値
     * @return このクラス
     */
    public SQLBuilder where(String value) {
        this.where.append(' ').append(value);
        return this;
    }

    /**
     * where 情報を and でつなげて追加。
     * @param and 追加する値
     * @return このクラス
     */
    public SQLBuilder and(String and) {
        // where "a=1", then and("b=2") gives "(a=1) and (b=2)". A further and("c=3") gives "((a=1)
        // and (b=2)) and (c=3)". Wrapping stops an existing "or" from binding to the new
        // condition.
        if (this.where.length() != 0) {
            this.where.insert(0, '(').append(") and ");
        }
        this.where.append('(').append(and).append(')');
        return this;
    }

    /**
     * OrderBy 情報を追加する。既設であれば、それに , で連結する。<br>
     * ただし追加値の最初が , の場合は , で連結しない。
     * 最上部の parent がそのまま select 文となり、その子がそれをラップする。
     *
     * @param orderBy OrderBy 情報
     * @return このクラス
     */
    public SQLBuilder orderBy(String orderBy) {
        // orderBy("a") then orderBy("b desc") gives "a, b desc". A following orderBy(" , c") is
        // appended as is. Leading spaces are ignored only for the comma check.
        if (this.orderBy.length() != 0) {
            String s = StringUtils.chopPrefixSpaces(orderBy);
            if (!s.startsWith(",")) {
                this.orderBy.append(", ");
            }
        }
        this.orderBy.append(orderBy);
        return this;
    }

    /**
     * GroupBy 情報を追加する。既設であれば、それに , で連結する。<br>
     * ただし追加値の最初が , の場合は , で連結しない。
     * 最上部の parent がそのまま select 文となり、その子がそれをラップする。
     *
     * @param groupBy GroupBy 情報
     * @return このクラス
     */
    public SQLBuilder groupBy(String groupBy) {
        if (this.groupBy.length() != 0) {
            String s = StringUtils.chopPrefixSpaces(groupBy);
            if (!s.startsWith(",")) {
                this.groupBy.append(", ");
            }
        }
        this.groupBy.append(groupBy);
        return this;
    }

    /**
     * パラメータを追加する。すでにあれば、上書きする。
     *
     * @param name パラメータ名
     * @param param パラメータ値
     * @return このクラス
     */
    public SQLBuilder param(String name, Object param) {
        // Stored only in this builder. A parent's value with the same name is overridden when
        // binding.
        this.params.put(name, param);
        return this;
    }

    /**
     * 指定したパラメータ名の値を取得する（このインスタンスのパラメータのみが対象とする）。
     *
     * @param name パラメータ名
     * @return 値
     */
    public Object getParam(String name) {
        return this.params.get(name);
    }

    protected StringBuilder getInheritedSelect() {
        if (parent == null) {
            if (select == null) {
                return null;
            }
            return new StringBuilder(select);
        }

        // Parent and child select text are concatenated with no separator. The child's part needs
        // its own leading space, which select() supplies.
        StringBuilder parentSelect = parent.getInheritedSelect();
        // 両方空の場合は null
        if (parentSelect == null && select == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        if (parentSelect != null) {
            sb.append(parentSelect);
        }
        if (select != null) {
            sb.append(select);
        }
        return sb;
    }

    protected StringBuilder getInheritedFrom() {
        if (parent == null) {
            return new StringBuilder(from);
        }

        StringBuilder sb = new StringBuilder();
        // Concatenated with no separator, so a child's from part must start with a space; from()
        // adds one.
        sb.append(parent.getInheritedFrom());
        sb.append(from);
        return sb;
    }

    protected StringBuilder getInheritedWhere() {
        if (parent == null) {
            return new StringBuilder(where);
        }

        StringBuilder sb = new StringBuilder();
        sb.append(parent.getInheritedWhere());
        // Parent "a=1" and child "b=2" give "(a=1) and (b=2)". An empty child where adds nothing.
        if (where.length() > 0) {
            if (sb.length() != 0) {
                sb.insert(0, '(').append(") and ");
            }
            sb.append('(').append(where).append(')');
        }

        return sb;
    }

    protected StringBuilder getInheritedGroupBy() {
        if (parent == null) {
            return new StringBuilder(groupBy);
        }

        StringBuilder p = parent.getInheritedGroupBy();
        StringBuilder sb = new StringBuilder();
        sb.append(p);
        // The comma is added only when both levels have content and the child's part does not
        // already start with one.
        if (p.length() > 0 && groupBy.length() > 0) {
            String s = StringUtils.chopPrefixSpaces(groupBy.toString());
            if (!s.startsWith(",")) {
                sb.append(", ");
            }
        }
        sb.append(groupBy);

        return sb;
    }

    protected StringBuilder getInheritedOrderBy() {
        if (parent == null) {
            return new StringBuilder(orderBy);
        }

        StringBuilder p = parent.getInheritedOrderBy();
        StringBuilder sb = new StringBuilder();
        sb.append(p);
        if (p.length() > 0 && orderBy.length() > 0) {
            String s = StringUtils.chopPrefixSpaces(orderBy.toString());
            if (!s.startsWith(",")) {
                sb.append(", ");
            }
        }
        sb.append(orderBy);

        return sb;
    }

    /**
     * JPQL を構築して取得する。<br>
     * select max(age) from Guest などを構築します。<br>
     * JPQL でのパラメータは : 部分にセットされているものです。<br>
     *
     * @return JPQL
     */
    public String buildSQL() {
        // Each clause and its keyword are emitted only when non-empty, so an empty builder yields
        // "".
        StringBuilder sb = new StringBuilder();

        StringBuilder v = getInheritedSelect();
        if (!StringUtils.isEmpty(v)) {
            sb.append("select ").append(v);
        }

        v = getInheritedFrom();
        if (!StringUtils.isEmpty(v)) {
            sb.append(" from ").append(v);
        }

        v = getInheritedWhere();
        if (!StringUtils.isEmpty(v)) {
            sb.append(" where ").append(v);
        }

        v = getInheritedGroupBy();
        if (!StringUtils.isEmpty(v)) {
            sb.append(" group by ").append(v);
        }

        v = getInheritedOrderBy();
        if (!StringUtils.isEmpty(v)) {
            sb.append(" order by ").append(v);
        }

        return sb.toString();
    }

    /**
     * S2 から得た EntityManager から JPA Query クラスを生成する。<br>
     *
     * @return JPA Query クラス
     */
    public Query createQuery() {
        EntityManager entityManager = S2.getEntityManager();
        return createQuery(entityManager);
    }

    /**
     * JPA Query クラスを、指定した EntityManager から生成する。<br>
     *
     * @param entityManager EntityManager
     * @return JPA Query クラス
     */
    public Query createQuery(EntityManager entityManager) {
        // Built outside the try so the SQL can go into the error message. Failures in parameter
        // binding are wrapped here too, unlike in the native variants.
        String sql = buildSQL();
        try {
            Query query = entityManager.createQuery(sql);
            setParam(query);
            checkQueryCache(query);
            return query;
        } catch (Exception e) {
            throw new RuntimeException("createQuery での Query 作成時にエラー: sql=" + sql, e);
        }
    }

    /**
     * S2 から得た EntityManager から ネイティブ SQL の JPA Query クラスを生成する。<br>
     *
     * @return JPA Query クラス
     */
    public Query createNativeQuery() {
        EntityManager entityManager = S2.getEntityManager();
        return createNativeQuery(entityManager);
    }

    /**
     * JPA Query クラスを、指定した EntityManager から生成する。<br>
     * マッピング済みのクラスを返す場合には createNativeQuery(Class) を使う。
     *
     * @param entityManager EntityManager
     * @return JPA Query クラス
     */
    public Query createNativeQuery(EntityManager entityManager) {
        String sql = buildSQL();
        Query query = entityManager.createNativeQuery(sql);
        setParam(query);
        checkQueryCache(query);
        return query;
    }

    /**
     * マッピング済みのクラス（{@link javax.persistence.Entity} や {@link javax.persistence.Id} があるクラス）から JPA Query クラスを生成する。<br>
     *
     * @param resultClass 結果のクラス
     * @return JPA Query クラス
     */
    public Query createNativeQuery(Class<?> resultClass) {
        EntityManager entityManager = S2.getEntityManager();
        return createNativeQuery(entityManager, resultClass);
    }

    /**
     * JPA Query クラスを、指定した EntityManager から生成する。
     *
     * @param entityManager EntityManager
     * @param resultClass 結果のクラス
     * @return JPA Query クラス
     */
    public Query createNativeQuery(EntityManager entityManager, Class<?> resultClass) {
        String sql = buildSQL();
        Query query = entityManager.createNativeQuery(sql, resultClass);
        setParam(query);
        checkQueryCache(query);
        return query;
    }

    /* キャッシュチェック */
    private void checkQueryCache(Query query) {
        // Hibernate-specific hints. The region is applied only when caching is on.
        if (isUseCache()) {
            query.setHint("org.hibernate.cacheable", true);
            if (this.cacheRegion != null) {
                query.setHint("org.hibernate.cacheRegion", this.cacheRegion);
            }
        }
    }

    /**
     * 2次キャッシュを使うかどうか。
     * @return チェック
     */
    public boolean isUseCache() {
        // The nearest builder with an explicit setting decides, starting from this one. With none
        // set anywhere, caching is off.
        if (this.useCache == null) {
            if (this.parent != null) {
                return this.parent.isUseCache();
            }
            // デフォルト
            return false;
        }
        return this.useCache;
    }

    /**
     * 2次キャッシュを使うかどうか指定する。
     * @param use 使用有無
     */
    public void setUseCache(boolean use) {
        // Leaves any cacheRegion already set unchanged.
        this.useCache = use;
    }

    /**
     * 2次キャッシュを使うかどうかをキャッシュ領域込みで指定する。
     * @param use 使用有無
     * @param region キャッシュ領域
     */
    public void setUseCache(boolean use, String region) {
        // The region is not inherited. Only this builder's cacheRegion reaches its own queries.
        this.useCache = use;
        this.cacheRegion = region;
    }
}
