package alexey.tools.common.concurrent

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Runs each task on a pooled daemon thread, so a pending send never keeps the JVM alive.
 */
val DEFAULT_EXECUTOR: Executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
