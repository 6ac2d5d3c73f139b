/*
 * Mapped superclass giving each subclass an identity-generated Long id, a creation timestamp set
 * by the PrePersist callback, and an update timestamp that JPA uses as the optimistic-lock
 * version. Equality, hashing and toString all key on the id, so an unsaved instance is equal only
 * to itself. A transient checkbox flag carries screen state and, like both timestamps, is left out
 * of JSON.
 */
package jp.telvoria.jpa;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Basic class for entity.
 *
 */
@MappedSuperclass
public abstract class BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /** primary key */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * The date and time of record creation.
     */
    @Column(nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    @JsonIgnore
    private Date createTimestamp;

    /** The date and time of last update, also used as the version. */
    @Column(nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    @Version
    @JsonIgnore
    private Date updateTimestamp;

    /** 画面の表示用のチェックボックス。 */
    @Transient
    @JsonIgnore
    private Boolean checkbox;

    /**
     * Timestamp update on createTimestamp before insert
     */
    @PrePersist
    protected void updateCreateTimestamp() {
        // Only the creation time is set here; updateTimestamp has no callback in this class and is
        // written by the persistence provider through its Version mapping.
        this.createTimestamp = new Date();
    }

    /**
     * Check equality. <br>
     * Identical instances are equal. Otherwise, only entities whose ids are both non-null and equal are equal.
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }

        if (this == object) {
            return true;
        }

        if (!(object instanceof BaseEntity)) {
            return false;
        }

        BaseEntity other = (BaseEntity) object;
        Long otherId = other.getId();

        // Two unsaved entities with null ids are not equal, unless they are the same instance,
        // which the identity check above already returned true for.
        if (this.id == null && otherId == null) {
            return false;
        }

        if (this.id == null || otherId == null) {
            return false;
        }

        // Any two BaseEntity subclasses compare equal when their ids match, for example two
        // different entity types that both have id 5.
        if (this.id.equals(otherId)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The id is narrowed to int, so ids 1 and 4294967297 hash alike; an entity without an id
        // falls back to identity hashing.
        return this.id != null ? this.id.intValue() : super.hashCode();
    }

    /**
     * デバッグ用の、このクラス（およびフレーム継承クラスも含めて）のインスタンスの内容を出力する。
     *
     * @return 出力
     */
    public String toDebugString() {
        return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public String toString() {
        if (this.id != null) {
            return super.toString() + "(" + id + ")";
        }
        return super.toString();
    }

    /**
     * チェックボックスがチェックされているかを得る。
     *
     * @return Boolean
     */
    public Boolean getCheckbox() {
        // A null flag reads as false, so callers never need a null check.
        if (this.checkbox == null) {
            return false;
        }
        return this.checkbox;
    }

    /**
     * パラメータがnullの場合はnullをそのまま返す。
     * @param param エンティティ
     * @return ID文字列
     */
    protected static String getIdStringForJson(BaseEntity param) {
        // Used when serialising a referenced entity as its id text, returning null both for a
        // missing entity and for an unsaved one.
        if (param == null) {
            return null;
        }
        Long id = param.getId();
        if (id == null) {
            return null;
        }
        return id.toString();
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long entityId) {
        this.id = entityId;
    }

    public Date getCreateTimestamp() {
        return this.createTimestamp;
    }

    public Date getUpdateTimestamp() {
        return this.updateTimestamp;
    }

    public void setUpdateTimestamp(Date updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public void setCheckbox(Boolean checkbox) {
        this.checkbox = checkbox;
    }
}
