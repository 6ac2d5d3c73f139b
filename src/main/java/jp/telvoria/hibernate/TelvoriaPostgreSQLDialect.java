/*
 * Extends the PostgreSQL 9 Hibernate dialect with a boolean query function regexp(a, b), which
 * Hibernate renders as PostgreSQL's case-sensitive match "a ~ b".
 */
package jp.telvoria.hibernate;

import org.hibernate.dialect.PostgreSQL9Dialect;
import org.hibernate.dialect.function.SQLFunctionTemplate;
import org.hibernate.type.BooleanType;

/**
 * 正規表現対応した PostgreSQLDialect 拡張。
 */
public class TelvoriaPostgreSQLDialect extends PostgreSQL9Dialect {

    public TelvoriaPostgreSQLDialect() {
        // 正規表現の指定：「~」
        registerFunction("regexp", new SQLFunctionTemplate(BooleanType.INSTANCE, "?1 ~ ?2"));
    }
}
