package com.android.gallery3d.common;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A row of a table that {@link EntrySchema} reads from the entry class's annotations: the class
 * names its table, each field its column. Every entry has the row id.
 */
public abstract class Entry {
    @Column(Columns.ID)
    public long id = 0;

    /**
     * Column names every table has.
     */
    public interface Columns {
        String ID = "_id";
    }

    /**
     * The table of an entry class.
     */
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Table {
        String value();
    }

    /**
     * The column of a field; indexed columns get an index of their own.
     */
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Column {
        String value();

        boolean indexed() default false;
    }

    /**
     * Forgets the row id, so the next write inserts a new row.
     */
    public void clear() {
        id = 0;
    }
}
