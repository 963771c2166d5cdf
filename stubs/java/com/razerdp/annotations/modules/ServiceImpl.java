/*
 * Stand-in for the router's ServiceImpl annotation (not served here): marks a class as a
 * service's implementation, which the router's generated ServicesImplGen classes register.
 */
package com.razerdp.annotations.modules;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface ServiceImpl {
}
