package net.ixrerex.esl.scheduling.group

import java.lang.ref.WeakReference
import java.lang.reflect.Method

import kotlin.reflect.full.callSuspend
import kotlin.reflect.jvm.isAccessible
import kotlin.reflect.jvm.kotlinFunction

// Wraps a reflected method in a suspend function; a bound call is skipped once its receiver has been collected.
internal fun Method.invoker(ref: WeakReference<Any>?): suspend () -> Unit {
    // Needed so Method.invoke can call methods that are not public.
    isAccessible = true
    val func = kotlinFunction

    val function: suspend () -> Unit
    // kotlinFunction is null when no Kotlin function maps to this method; plain Method.invoke is
    // used then.
    if (func != null) {
        func.isAccessible = true

        function = block@{
            if (ref == null)
                func.callSuspend()
            else
                func.callSuspend(ref.get() ?: return@block)
        }
    } else {
        function = block@{
            if (ref == null)
                this@invoker.invoke(null)
            else
                this@invoker.invoke(ref.get() ?: return@block)
        }
    }

    return function
}
