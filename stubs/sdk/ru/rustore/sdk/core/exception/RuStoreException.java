// Stand-in for RuStore core's exception.
package ru.rustore.sdk.core.exception;

public class RuStoreException extends RuntimeException {
    public RuStoreException(String message) {
        super(message);
    }
}
