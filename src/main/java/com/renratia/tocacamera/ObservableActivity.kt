/*
 * A single setter; calling it again replaces the earlier observer.
 */
package com.renratia.tocacamera

/**
 * An activity that passes its activity results to the observer last set.
 */
interface ObservableActivity {
    fun setActivityObserver(observer: ActivityObserver)
}
