/*
 * Callback through which a hosted fragment tells its host that it has finished.
 */
package com.elrerel.defaultClasses;

/**
 * Implemented by an activity that hosts a BaseFragment; the fragment calls fragmentDone when its
 * work is finished.
 */
public interface FragmentListener {

    void fragmentDone();
}
