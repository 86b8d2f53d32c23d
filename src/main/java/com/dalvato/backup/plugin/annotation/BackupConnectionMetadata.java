package com.dalvato.backup.plugin.annotation;

import com.dalvato.commons.plugin.enumerator.FieldConstraint;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to declare metadata for the pair endpoint/credentials of a backup connection.
 * Kept at runtime so the constraints can be read by reflection; an element left unset reads as
 * NO_APPLICABLE.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BackupConnectionMetadata {
    FieldConstraint endpoint() default FieldConstraint.NO_APPLICABLE;

    FieldConstraint credentials() default FieldConstraint.NO_APPLICABLE;
}
