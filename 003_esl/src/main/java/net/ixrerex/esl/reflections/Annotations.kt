/*
 * Returns the Empty object typed as an AnnotatedElement through a cast.
 */
package net.ixrerex.esl.reflections

import java.lang.reflect.AnnotatedElement

object Annotations {
    fun empty(): AnnotatedElement =
        Empty as AnnotatedElement
}
