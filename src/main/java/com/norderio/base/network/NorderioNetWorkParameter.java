/*
 * Type annotation kept at runtime so it can be read by reflection; it declares a host, a method
 * defaulting to "post", a UrlBuilder class and a multipart flag.
 */
package com.norderio.base.network;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NorderioNetWorkParameter {
    String host();
    String method() default "post";
    Class<? extends UrlBuilder> bulder() default DefaultUrlBuilder.class;
    boolean multipart() default false;
}
