/*
 * Empty abstract class with no members; it cannot be instantiated directly.
 */
package com.obvator.paylib.paylibdomain.impl.utils;

public abstract class d_2 {
}
