// Stand-in for RuStore core's task completion listener; cause is null on success.
package ru.rustore.sdk.core.tasks;

public interface OnCompletionListener {
    void onComplete(Throwable cause);
}
