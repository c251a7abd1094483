// Stand-in for PowerInflater's annotation, which no registry here serves; PowerInflater reads it.
package com.fuzz.android.powerinflater.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PIMethod {
}
