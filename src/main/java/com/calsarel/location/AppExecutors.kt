/*
 * Holds three shared executors: one thread for disk work, a three-thread pool for network work,
 * and one that runs tasks on the main thread, all reached through the lazily built instance.
 */
package com.calsarel.location

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class AppExecutors private constructor(
        private val diskIO: Executor, private val networkIO: Executor,
        private val mainThread: Executor
) {
    fun diskIO(): Executor {
        return diskIO
    }

    fun mainThread(): Executor {
        return mainThread
    }

    fun networkIO(): Executor {
        return networkIO
    }

    companion object {
        private val LOCK = Any()
        private var sInstance: AppExecutors? = null

        /**
         * Built once under LOCK; the inner null check stops a second thread that passed the outer
         * check from making another set.
         */
        val instance: AppExecutors?
            get() {
                if (sInstance == null) {
                    synchronized(LOCK) {
                        if (sInstance == null) {
                            sInstance = AppExecutors(
                                    Executors.newSingleThreadExecutor(),
                                    Executors.newFixedThreadPool(3),
                                    MainThreadExecutor()
                            )
                        }
                    }
                }
                return sInstance
            }
    }

    private class MainThreadExecutor : Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())
        /**
         * Posts to the main looper's queue, so the task runs later on the UI thread and not at
         * once.
         */
        override fun execute(command: Runnable) {
            mainThreadHandler.post(command)
        }
    }
}
