/*
 * Checks the reflection index built from scanned packages, and the sequence filters over functions
 * and properties. The top-level declarations here are fixtures with known answers: Box and Crate
 * implement Shape, Point is an object, and Mark tags one type, two functions and one property.
 * Registering "kotlin.properties" adds a library package to the index, and the Shape queries
 * expect this file's types too. Constructors.trace gives the class whose construction is in
 * progress, and throws when called outside a constructor.
 */
package net.ixrerex.esl.reflections

import kotlin.properties.ObservableProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KFunction
import kotlin.reflect.KProperty
import net.ixrerex.esl.reflections.Functions.Companion.constructors
import net.ixrerex.esl.reflections.Functions.Companion.extensions
import net.ixrerex.esl.reflections.Functions.Companion.members
import net.ixrerex.esl.reflections.Functions.Companion.notNull
import net.ixrerex.esl.reflections.Functions.Companion.nullable
import net.ixrerex.esl.reflections.Functions.Companion.returns
import net.ixrerex.esl.reflections.Functions.Companion.static
import net.ixrerex.esl.reflections.Functions.Companion.withSignature
import net.ixrerex.esl.reflections.Properties.Companion.static
import net.ixrerex.esl.reflections.Properties.Companion.typeOf
import net.ixrerex.esl.reflections.Types.Companion.objects
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import net.ixrerex.esl.reflections.Functions.Companion.annotatedWith as fAnnotated
import net.ixrerex.esl.reflections.Properties.Companion.annotatedWith as pAnnotated
import net.ixrerex.esl.reflections.Properties.Companion.extensions as pExtensions
import net.ixrerex.esl.reflections.Properties.Companion.members as pMembers
import net.ixrerex.esl.reflections.Properties.Companion.notNull as pNotNull
import net.ixrerex.esl.reflections.Properties.Companion.nullable as pNullable

annotation class Mark

interface Shape

@Mark
open class Box(val size: Int) : Shape {
    @Mark
    fun area(scale: Int): Int = size * scale

    @Mark
    val label: String? = null

    /**
     * Runs during construction, so Crate() records Crate rather than the Box where the initializer
     * is written.
     */
    val traced = Constructors.trace()
}

class Crate : Box(1)

object Point : Shape

@Mark
fun make(text: String): Box = Box(text.length)

/**
 * The only function here with a nullable return, and an extension, so its signature counts the Box
 * receiver first.
 */
fun Box.grow(by: Int): Box? = null

val count: Long = 1

val Box.twice: Int get() = size * 2

class ReflectionsTest {
    @Test
    fun indexesScannedPackages() {
        // Registered before the index is read, so that ObservableProperty is found.
        Reflections.register("kotlin.properties")
        val types = Reflections.types
        assertTrue(ObservableProperty::class in types.subtypesOf(ReadWriteProperty::class))
        // subtypesOf includes Shape itself.
        assertEquals(setOf(Shape::class, Box::class, Crate::class, Point::class), types.subtypesOf(Shape::class).toSet())
        assertEquals(listOf(Point::class), types.subtypesOf(Shape::class).objects().toList())
        // Mark is not an inherited annotation, so Crate is not listed even though it extends Box.
        assertEquals(listOf(Box::class), types.annotatedWith(Mark::class).toList())

        // Top-level members come through the file facade
        val functions = Reflections.functions
        // Both the member area and the top-level make carry Mark.
        assertEquals(setOf(Box::area, ::make), functions.annotatedWith(Mark::class).toSet())
        assertTrue(::make in functions.withSignature(String::class))
        // A member's receiver is not part of its signature, so area matches Int alone, while grow
        // needs Box and then Int.
        assertTrue(Box::area in functions.withSignature(Int::class))
        assertTrue(Box::grow in functions.withSignature(Box::class, Int::class))
        // returns matches subtypes: make returns Box, which is a Shape.
        assertTrue(::make in functions.returns(Shape::class))
        assertTrue(Box::grow in functions)

        val properties = Reflections.properties
        assertEquals(listOf(Box::label), properties.annotatedWith(Mark::class).toList())
        assertTrue(::count in properties.typeOf(Long::class))
        assertTrue(Box::twice in properties.typeOf(Int::class))
        assertTrue(Box::label in properties)
    }

    @Test
    fun filtersFunctions() {
        val all = sequenceOf<KFunction<*>>(Box::area, ::make, Box::grow, ::Box)
        assertEquals(listOf(Box::area), all.members().toList())
        assertEquals(listOf(Box::grow), all.extensions().toList())
        // static covers top-level functions, extensions included, and excludes members and
        // constructors.
        assertEquals(listOf(::make, Box::grow), all.static().toList())
        assertEquals(listOf(::Box), all.constructors().toList())
        assertEquals(listOf(Box::area, ::make), all.fAnnotated(Mark::class).toList())
        // The Box constructor takes one Int, so it matches the same signature as area.
        assertEquals(listOf(Box::area, ::Box), all.withSignature(Int::class).toList())
        assertEquals(listOf(Box::grow), all.withSignature(Box::class, Int::class).toList())
        assertEquals(listOf<Any>(), all.withSignature(String::class, Int::class).toList())
        // grow's Box? and the constructor's Box both count as returning a Shape.
        assertEquals(listOf(::make, Box::grow, ::Box), all.returns(Shape::class).toList())
        assertEquals(listOf(Box::grow), all.nullable().toList())
        // Only grow is nullable, so three of the four are not null.
        assertEquals(3, all.notNull().count())
    }

    @Test
    fun filtersProperties() {
        val all = sequenceOf<KProperty<*>>(Box::size, Box::label, ::count, Box::twice)
        assertEquals(listOf(Box::size, Box::label), all.pMembers().toList())
        assertEquals(listOf(Box::twice), all.pExtensions().toList())
        // Only the top-level count is static; the extension property twice is not.
        assertEquals(listOf(::count), all.static().toList())
        assertEquals(listOf(Box::label), all.pAnnotated(Mark::class).toList())
        // typeOf matches extension properties too, such as twice.
        assertEquals(listOf(Box::size, Box::twice), all.typeOf(Int::class).toList())
        assertEquals(listOf(Box::label), all.pNullable().toList())
        assertEquals(3, all.pNotNull().count())
    }

    @Test
    fun tracesTheClassUnderConstruction() {
        assertEquals(Crate::class, Crate().traced)
        assertEquals(Box::class, Box(1).traced)
        // Calling trace outside a constructor throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { Constructors.trace() }
    }
}
