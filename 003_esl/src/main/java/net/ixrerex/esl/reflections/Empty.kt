/*
 * Stands in for an element that carries no annotations: every lookup answers null or an empty
 * array.
 */
package net.ixrerex.esl.reflections

import java.lang.reflect.AnnotatedElement

/**
 * An element without annotations.
 */
internal object Empty : AnnotatedElement {
    override fun <T : Annotation> getAnnotation(annotationClass: Class<T>): T? = null

    override fun getAnnotations(): Array<Annotation> = emptyArray()

    override fun getDeclaredAnnotations(): Array<Annotation> = emptyArray()
}
