/*
 * Single-method listener that receives one boolean result.
 */
package com.dorratia.cdk;

public interface DorratiaBoolCallback {
     void onResult(boolean bool);
}
