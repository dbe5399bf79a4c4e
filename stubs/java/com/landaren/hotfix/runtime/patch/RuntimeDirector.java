package com.landaren.hotfix.runtime.patch;

/**
 * Stand-in for the hotfix runtime's patch director. No patch is ever installed in this build, so
 * no class holds a director and no call is redirected.
 */
public interface RuntimeDirector {
    boolean isRedirect(int index);

    Object invocationDispatch(int index, Object receiver, Object... args);
}
