/*
 * Empty abstract class with no members; it cannot be instantiated directly.
 */
package com.obvator.paylib.paylibdomain.impl.deeplink;

public abstract class g_2 {
}
