/*
 * Exercises Model decoding from Json, export back to Json and the descriptor's equality, hashing
 * and toString. Annotated properties carry each rule, and the assertions pin down what each
 * annotation does. Decoding runs process and then init, and export runs prepare and then save,
 * which log records as "pi" and then "pir". Constructor models such as Child and Opt are built
 * from their arguments, and an object such as Single cannot be decoded.
 */
package net.ixrerex.esl.model

import kotlin.reflect.KParameter
import kotlin.reflect.KProperty
import net.ixrerex.esl.Rating
import net.ixrerex.esl.json.Json
import net.ixrerex.esl.json.type.MapBasedJsonType
import net.ixrerex.esl.model.Model.Companion.export
import net.ixrerex.esl.model.Model.Companion.load
import net.ixrerex.esl.model.Model.Companion.wrap
import net.ixrerex.esl.model.annotations.*
import net.ixrerex.esl.reflections.Annotations
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

/**
 * On decode, a present "n" wins over the alias "num", version keeps its default 1, and log and
 * cache are not read. On export, number goes out as "n", id comes first, version and note are
 * written, and log and cache are left out. note is also ignored by equals and hash.
 */
class Plain : Model<Json> {
    @Override("n") @Alias("num") var number = 0
    var tags: List<Int> = listOf()
    var child: Child? = null
    @Sorted(Rating.HIGH) var id = 0L
    @ReadOnly var version = 1
    @Ignored var log = ""
    @Transient var cache = 6
    @NoHash var note: String? = null

    /**
     * Returns the data unchanged and records that processing ran.
     */
    override fun process(data: Json) = data.also { log += "p" }
    override fun init(data: Json) { log += "i" }
    override fun prepare() { log += "r" }
    /**
     * Adds the log under "saved", which is the only way the log shows up in the export.
     */
    override fun save(data: Json) = data.also { it["saved"] = log }
}

class Whole : Model<Json> { @Root var all: Json? = null }

class Child(val a: Int, val b: String) : Model<Json>

class Opt(val a: Int, val b: String = "d", val c: Long? = 7) : Model<Json>

object Single : Model<Json>

class Required : Model<Json> { lateinit var name: String }

/**
 * Paired with a throwing Extension in errors, so building its descriptor fails.
 */
class Broken : Model<Json> { @Transient var x = 0 }

class Other : MapBasedJsonType() { override fun empty() = Other() }

class ModelTest {
    /**
     * trimMargin strips the margin, so the two lines form one JSON text.
     */
    private val text = """{"num": 3, "tags": [1, 2], "child": {"a": 4, "b": "x"}, "id": 9, "version": 5, "log": "no",
        |"cache": 8, "note": "hi"}""".trimMargin()

    @Test
    fun decode() {
        val plain = Model<Plain, Json>(Json(text))
        assertEquals(listOf(3, listOf(1, 2), 4, "x", 9L, 1, "pi", 6, "hi"), with(plain) {
            listOf(number, tags, child!!.a, child!!.b, id, version, log, cache, note)
        })
        assertEquals(Json(text), Model<Whole, Json>(Json(text)).all)
        assertEquals(listOf(1, 2), Json(text).wrap(Plain::class).tags)
        assertEquals(5, Json("""{"n": 5, "num": 6}""").wrap<Plain, Json>().number)
        // load fills an existing instance the same way decoding builds a new one.
        assertEquals(Plain().apply { load(Json(text)) }.number, 3)

        // The descriptor also decodes from a map-based type other than Json.
        val child = Model.descriptor(Child::class)
            .decode(Other().apply { this["a"] = 1; this["b"] = "o" }, emptySet<Any>(), Child::class.java, Annotations.empty())
        assertEquals(1 to "o", child.a to child.b)

        // A missing b takes its default "d". With b alone given, a has no default and becomes 0,
        // and c keeps 7.
        assertEquals(listOf(1, "d", 2L), Model<Opt, Json>(Json("""{"a": 1, "c": 2}""")).run { listOf(a, b, c) })
        assertEquals(listOf(0, "e", 7L), Model<Opt, Json>(Json("""{"b": "e"}""")).run { listOf(a, b, c) })
        // An object model cannot be decoded and throws UnsupportedOperationException.
        assertThrows<UnsupportedOperationException> { Model<Single, Json>(Json()) }
    }

    @Test
    fun export() {
        val out = Model<Plain, Json>(Json(text)).export()
        assertEquals(listOf("id", "n", "tags", "child", "version", "note", "saved"), out.entries.map { it.key })
        // "pir" shows that prepare runs at export, after process and init ran at decode.
        assertEquals(listOf(9L, 3, listOf(1, 2), 4, 1, "pir"), listOf("id", "n", "tags", "child.a", "version", "saved").map { out[it]!!.raw })
        assertEquals("""{"a":4,"b":"x"}""", Model.export(Child(4, "x")).asString())
        assertEquals(Json("""{"k": 1}"""), Whole().apply { all = Json("""{"k": 1}""") }.export())
    }

    @Test
    fun describe() {
        val descriptor = Model.descriptor(Plain::class)
        // Two instances decoded on their own from the same text.
        val (a, b) = List(2) { Model<Plain, Json>(Json(text)) }
        // note differs and child is shared, so the instances still count as equal with equal
        // hashes; changing number breaks equality.
        b.note = "other"
        b.child = a.child
        assertTrue(descriptor.equals(a, b))
        assertEquals(descriptor.hash(a), descriptor.hash(b))
        b.number = 1
        assertFalse(descriptor.equals(a, b))
        assertFalse(descriptor.equals(a, Child(1, "")))
        assertEquals("Child(a=4, b=x)", Model.descriptor(Child::class).toString(Child(4, "x")))
    }

    @Test
    fun errors() {
        // Leaving the lateinit name unset fails with a NullPointerException that mentions name.
        assertTrue(assertThrows<NullPointerException> { Model<Required, Json>(Json()) }.message!!.contains("name"))

        Extension.register(Broken::class.java, object : Extension<Broken> {
            override fun invoke(param: KParameter) = error("param")
            override fun invoke(property: KProperty<*>) = error("property")
        })
        // The extension's failure is wrapped in an IllegalStateException that names Broken#x.
        assertEquals("Failed to load property Broken#x", assertThrows<IllegalStateException> { Model.descriptor(Broken::class) }.message)
    }
}
