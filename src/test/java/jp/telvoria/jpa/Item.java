/*
 * Test entity with a name and a price, built on BaseEntity so it gets the id, the timestamps and
 * the version checks that EntityTest exercises.
 */
package jp.telvoria.jpa;

import javax.persistence.Entity;

/** An application's versioned entity. */
@Entity
public class Item extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String name;
    private int price;

    public Item() {}

    public Item(String name, int price) {
        this.name = name;
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
