package jp.telvoria.jpa;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Entity base class.<br>
 * Use this where we do not want version auto increment processing (@Version annotation).
 *
 */
@MappedSuperclass
public abstract class NoVersionedBaseEntity implements Serializable {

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
    private Date createTimestamp;

    /** The date and time of last update. */
    @Column(nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date updateTimestamp;

    /** 画面表示用のチェックボックス。 */
    @Transient
    private Boolean checkbox;

    /**
     * Timestamp update on createTimestamp and updateTimestamp before insert
     */
    @PrePersist
    protected void updateCreateTimestamp() {
        // One Date instance feeds both fields, so the creation and update times are identical
        // right after insert.
        Date now = new Date();
        this.createTimestamp = now;
        this.updateTimestamp = now;
    }

    /**
     * Timestamp update on updateTimestamp before update
     */
    @PreUpdate
    protected void updateUpdateTimestamp() {
        // There is no @Version field, so no optimistic lock check is made and the last flushed
        // update wins.
        this.updateTimestamp = new Date();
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

    /**
     * Check equality. <br>
     * Identical instances are equal. Otherwise, only entities whose ids are both non-null
     * and equal are equal.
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

        // Only NoVersionedBaseEntity types qualify, so a BaseEntity with the same id is never
        // equal to this one.
        if (!(object instanceof NoVersionedBaseEntity)) {
            return false;
        }

        NoVersionedBaseEntity other = (NoVersionedBaseEntity) object;
        Long otherId = other.getId();

        if (this.id == null && otherId == null) {
            return false;
        }

        if (this.id == null || otherId == null) {
            return false;
        }

        if (this.id.equals(otherId)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Identity-based until an id is assigned, then the low 32 bits of the id. The hash changes
        // on first save.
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

    /**
     * 画面の表示用のチェックボックスを取得します。
     *
     * @return Boolean
     */
    public Boolean getCheckbox() {
        // A null checkbox means unchecked, so this never returns null.
        if (this.checkbox == null) {
            return false;
        }
        return this.checkbox;
    }

    public void setCheckbox(Boolean checkbox) {
        this.checkbox = checkbox;
    }

    @Override
    public String toString() {
        if (this.id != null) {
            return super.toString() + "(" + id + ")";
        }
        return super.toString();
    }
}
