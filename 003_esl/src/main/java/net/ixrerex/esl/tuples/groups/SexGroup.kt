/*
 * Adds a setter for the sixth slot to a six-slot tuple view, and each overridden accessor and
 * collection mutator calls SexTuple's body through super<SexTuple>, so calls made through this
 * interface never take the QuintGroup path.
 */
package net.ixrerex.esl.tuples.groups

import net.ixrerex.esl.tuples.SexTuple

interface SexGroup<First, Second, Third, Fourth, Fifth, Sixth> : SexTuple<First, Second, Third, Fourth, Fifth, Sixth>,
    QuintGroup<First, Second, Third, Fourth, Fifth>, Group {
    /**
     * Slot indices are zero-based, so 5 is the sixth slot; whatever set returns is cast unchecked
     * to Sixth?.
     */
    fun setSixth(value: Sixth?): Sixth? =
        set(5, value) as Sixth?

    override fun sixth(): Sixth? =
        super<SexTuple>.sixth()

    override fun fifth(): Fifth? =
        super<SexTuple>.fifth()

    override fun fourth(): Fourth? =
        super<SexTuple>.fourth()

    override fun third(): Third? =
        super<SexTuple>.third()

    override fun second(): Second? =
        super<SexTuple>.second()

    override fun first(): First? =
        super<SexTuple>.first()

    /**
     * Collection mutators resolve to SexTuple as well, the same choice as the accessors above.
     */
    override fun add(element: Any?): Boolean =
        super<SexTuple>.add(element)

    override fun remove(element: Any?): Boolean =
        super<SexTuple>.remove(element)

    override fun addAll(elements: Collection<*>): Boolean =
        super<SexTuple>.addAll(elements)

    override fun retainAll(elements: Collection<*>): Boolean =
        super<SexTuple>.retainAll(elements)

    override fun removeAll(elements: Collection<*>): Boolean =
        super<SexTuple>.removeAll(elements)

    override fun clear() =
        super<SexTuple>.clear()
}
