// Stand-in for the AndBase library's AbIocView: marks an activity field that AbActivity fills with
// findViewById(id) after setContentView, optionally wiring a click to the public method named by click.
package com.ab.view.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AbIocView {
	/** View id looked up with findViewById. */
	int id();

	/** Name of a public method taking a View, called when the view is clicked; empty for none. */
	String click() default "";
}
