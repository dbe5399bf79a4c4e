package com.mob;

/**
 * Stand-in for the Mob SDK's answer to an operation.
 */
public abstract class OperationCallback<T> {
    public abstract void onComplete(T result);

    public abstract void onFailure(Throwable t);
}
