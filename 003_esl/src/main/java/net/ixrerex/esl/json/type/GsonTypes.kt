/*
 * Shared Gson instances: DEFAULT uses default settings and PRETTY_PRINTING gives indented output.
 */
package net.ixrerex.esl.json.type

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonTypes {
    val DEFAULT = GsonBuilder()
        .create()

    val PRETTY_PRINTING = GsonBuilder()
        .setPrettyPrinting()
        .create()
}
