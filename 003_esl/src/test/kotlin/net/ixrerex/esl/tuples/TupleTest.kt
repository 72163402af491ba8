/*
 * Checks the read-only `Tuple`, with named access to six positions, typed lookup, value equality
 * and a rejection of every change. It also checks the mutable `Group`, whose setters return the
 * old value, whose two-element form is a map entry, and which equals a `Tuple` holding the same
 * elements.
 */
package net.ixrerex.esl.tuples

import net.ixrerex.esl.tuples.groups.Group
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class TupleTest {
    @Test
    fun tuples() {
        val t = Tuple.of(1, "b", 3.0, null, 'e', 6L)
        assertEquals(listOf(1, "b", 3.0, null, 'e', 6L), listOf(t.first(), t.second(), t.third(), t.fourth(), t.fifth(), t.sixth()))
        assertEquals(6L, t.last())
        assertEquals("b", t[1, String::class.java])
        // The typed lookup casts the element, so asking for position 0 as a `String` throws.
        assertThrows<ClassCastException> { t[0, String::class.java] }
        assertTrue(null in t && t.containsAll(listOf('e', 1)) && "x" !in t)
        assertArrayEquals(arrayOf<Any?>(1, "b", 3.0, null, 'e', 6L), t.toTypedArray())
        assertEquals("Tuple[1, b, 3.0, null, e, 6]", t.toString())
        assertEquals(Tuple.of(1, "b", 3.0, null, 'e', 6L), t)
        assertEquals(Tuple.of(1, "b", 3.0, null, 'e', 6L).hashCode(), t.hashCode())
        assertNotEquals(Tuple.of(1, 2), Tuple.of(1, 3))
        // Equality goes by the elements, so a `Group` and a `Tuple` holding the same elements are
        // equal.
        assertEquals(Tuple.of(1, 2), Group.of(1, 2))
        assertEquals(listOf(1, 2, 3), listOf(Tuple.of(1)!!.first(), Tuple.of(1, 2)!!.second(), Tuple.of(1, 2, 3)!!.third()))
        assertEquals(listOf(4, 5), listOf(Tuple.of(1, 2, 3, 4).fourth(), Tuple.of(1, 2, 3, 4, 5).fifth()))
        assertEquals("Tuple[]", Tuple.of().toString())
        // Past six elements there is no named accessor, but `size` and `last` still work.
        assertEquals(listOf(7, 7), Tuple.of(1, 2, 3, 4, 5, 6, 7).let { listOf(it.size, it.last()) })
        assertThrows<UnsupportedOperationException> { t.add(1) }
        assertThrows<UnsupportedOperationException> { t.clear() }
        // The tuple rejects every change, including removal through its iterator.
        assertThrows<UnsupportedOperationException> { t.iterator().apply { next() }.remove() }
    }

    @Test
    fun groups() {
        val g = Group.of<Int, String, Double, Char, Long, Float>(1, "b", 3.0, 'd', 5L, 6f)
        // Each setter returns the value it replaced.
        assertEquals(listOf(1, "b", 3.0, 'd', 5L, 6f),
            listOf(g.setFirst(0), g.setSecond(""), g.setThird(0.0), g.setFourth(' '), g.setFifth(0L), g.setSixth(0f)))
        assertEquals(0, g.set(0, 9))
        assertEquals("Group[9, , 0.0,  , 0, 0.0]", g.toString())
        // In a two-element group the first element is the key and the second the value, and
        // `setValue` returns the old value.
        val entry: MutableMap.MutableEntry<String?, Int?> = Group.of<String, Int>("k", 1)
        assertEquals(1, entry.setValue(2))
        assertEquals("k" to 2, entry.key to entry.value)
        assertEquals(listOf(1, 2, 3, 4, 5), listOf(Group.of<Int>(1).first(), Group.of<Int, Int>(1, 2).second(),
            Group.of<Int, Int, Int>(1, 2, 3).third(), Group.of<Int, Int, Int, Int>(1, 2, 3, 4).fourth(),
            Group.of<Int, Int, Int, Int, Int>(1, 2, 3, 4, 5).fifth()))
        val any = Group.of(1, 2, 3, 4, 5, 6, 7)
        // Index-based `set` reaches positions past the sixth.
        assertEquals(7, any.set(6, 0))
        assertEquals("Group[1, 2, 3, 4, 5, 6, 0]", any.toString())
        assertEquals(0, Group.of().size)
    }
}
