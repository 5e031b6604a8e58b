// Stand-in for RuStore core's task failure listener.
package ru.rustore.sdk.core.tasks;

public interface OnFailureListener {
    void onFailure(Throwable throwable);
}
