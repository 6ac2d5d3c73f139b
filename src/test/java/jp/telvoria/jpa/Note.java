/*
 * Test entity with one text field, used to check timestamps without optimistic locking.
 */
package jp.telvoria.jpa;

import javax.persistence.Entity;

/** An application's entity without version. */
@Entity
public class Note extends NoVersionedBaseEntity {

    private static final long serialVersionUID = 1L;

    private String text;

    public void setText(String text) {
        this.text = text;
    }
}
