// Stand-in for afinal's primary-key annotation (no registry serves afinal): only what this app uses.
package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks the field FinalDb keys an entity's table by, in place of the field named id. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
	/** The key's column name; the field's name when empty. */
	String column() default "";
}
