/*
 * Names the table column a model field is stored in; the DB adapters read and write the marked
 * fields of a model and its base classes.
 */
package com.server.auditor.ssh.client.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String value();
}
