package com.rallerex.vyprvpn.app.frontend;

import com.rallerex.vyprvpn.app.common.AppConstants;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for BL command filters that indicate which ones will be
 * processed.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BlCommandFilter {
    /**
     * Kept at runtime so it can be read by reflection; the empty default lists no command types.
     */
    public AppConstants.BlCommandType[] commandTypes() default {};
}
