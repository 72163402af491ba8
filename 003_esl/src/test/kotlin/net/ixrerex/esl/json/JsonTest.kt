/*
 * Checks Json parsing, the json builder DSL, dotted-path reads and writes, and conversion between
 * Json and other JsonType forms. A path such as "a.b" walks nested objects. A top-level array is
 * stored under "array" and a primitive or null under "root". Numbers stay LazilyParsedNumber, so
 * their text, such as "1.50", is kept. Other is a second map-backed type used to check conversion
 * between types.
 */
package net.ixrerex.esl.json

import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.gson.internal.LazilyParsedNumber
import com.google.gson.stream.JsonReader
import java.io.StringReader
import net.ixrerex.esl.json.type.GsonTypes
import net.ixrerex.esl.json.type.JsonType
import net.ixrerex.esl.json.type.MapBasedJsonType
import net.ixrerex.esl.json.type.adapters.JsonTypeAdapter
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class Other : MapBasedJsonType() {
    /**
     * Returns a fresh Other; conversion is expected to turn nested objects into Other as well.
     */
    override fun empty() = Other()
}

object ToOther : JsonTypeAdapter<Other>(Other::class) {
    override fun empty() = Other()
}

class JsonTest {
    @Test
    fun parse() {
        val json = Json("""{"a":{"b":[1,"x",null,true,{}]},"n":1.50}""")
        // A nested {} parses to an empty Json, and a null element stays null in the list.
        assertEquals(listOf(LazilyParsedNumber("1"), "x", null, true, Json()), json["a.b"]!!.raw)
        assertEquals("1.50", json["n"]!!.raw.toString())
        assertEquals(json, Json(json.asString()))
        assertEquals(listOf(LazilyParsedNumber("2")), Json(JsonReader(StringReader("[2]")))["array"]!!.raw)
        assertEquals("s", Json("\"s\"").getString("root"))
        assertNull(Json("null")["root"]!!.raw)
        val reader = JsonReader(StringReader("""{"a":1}""")).apply { beginObject() }
        // A reader already positioned inside an object is refused, with a message that names the
        // NAME token it found.
        assertTrue("NAME" in assertThrows<IllegalStateException> { Json(reader) }.message!!)
    }

    @Test
    fun build() {
        // Keys are written in order; -"a" removes a, cut moves x into both y and z and drops x,
        // and copy writes b.c to d.e but keeps the source.
        val json = json {
            "a" to 1
            "b" { "c" to 2 }
            "x" to 3
            -"a"
            cut { from { "x" }; to { +"y"; +"z" } }
            copy { from { "b.c" }; to { +"d.e" } }
        }
        assertEquals("""{"b":{"c":2},"y":3,"z":3,"d":{"e":2}}""", json.asString())
        // cut and copy need both from and to; leaving one out throws
        // UninitializedPropertyAccessException.
        assertThrows<UninitializedPropertyAccessException> { json { cut { to { +"a" } } } }
        assertThrows<UninitializedPropertyAccessException> { json { copy { } } }
    }

    @Test
    fun readWrite() {
        val json = Json()
        // Writing a dotted path creates the missing intermediate objects.
        json["a.b.c"] = "v"
        json["n"] = 1
        assertEquals("v", json.getString("a.b.c"))
        // Reading through keys that do not exist gives null, not an exception.
        assertNull(json["a.x.y"])
        // Writing through a non-object value fails, and the message names the key and both types.
        assertEquals("Key c is String not Json!", assertThrows<IllegalStateException> { json["a.b.c.d"] = 1 }.message)
        val entries = json.entries.associateBy { it.key }
        assertTrue(entries["a"]!!.`is`<Json>() && !entries["n"]!!.`is`(String::class.java))
        assertEquals(1, entries["n"]!!.`as`<Int>())
        assertEquals("v", json.remove("a.b.c")!!.raw)
        assertNull(json["a.b.c"])
        // Removing c leaves b as an empty object, and pretty printing indents by two spaces.
        assertEquals("{\n  \"a\": {\n    \"b\": {}\n  },\n  \"n\": 1\n}", json.asString(GsonTypes.PRETTY_PRINTING))
    }

    @Test
    fun convert() {
        // A Gson object converts to Json, a Gson array goes under "array" and a bare Gson
        // primitive is rejected.
        val json = JsonType.valueOf(JsonParser.parseString("""{"a":{"b":1}}"""), Json::class.java)
        assertEquals(Json("""{"a":{"b":1}}"""), json)
        assertEquals(listOf("x"), JsonType.valueOf(JsonParser.parseString("""["x"]"""), Json::class.java)["array"]!!.raw)
        assertThrows<UnsupportedOperationException> { JsonType.valueOf(JsonPrimitive(1), Json::class.java) }
        // A string is parsed as JSON text.
        assertEquals(Json("""{"s":"t"}"""), JsonType.valueOf("""{"s":"t"}""", Json::class.java))
        val other = JsonType.valueOf(json, Other::class.java)
        // The nested object comes back as Other, and converting back to Json restores the
        // original.
        assertTrue(other["a"]!!.raw is Other)
        assertEquals(json, Json(other))
        val e = assertThrows<UnsupportedOperationException> { JsonType.valueOf(1, Json::class.java) }
        // The error message names both the source type and the target type.
        assertTrue("Integer" in e.message!! && "Json" in e.message!!)
    }
}
