/*
 * Base for accumulators fed through the MutableCollection interface, where only add works and
 * every other member throws UnsupportedOperationException. Each add hands the element to the
 * subclass's inc, which updates value, and then increments count; calc turns the accumulated state
 * into the OUT result.
 */
package net.ixrerex.esl.rx

/**
 * Write-only collection that accumulates added elements; only [add] is supported.
 */
private abstract class Average<IN, OUT : Number>(var value: OUT) : MutableCollection<IN> {
    /**
     * Incremented after inc, so inside inc it still excludes the element being added.
     */
    var count: Long = 0

    override val size: Int
        get() = throw UnsupportedOperationException()

    override fun clear(): Nothing = throw UnsupportedOperationException()

    override fun isEmpty(): Boolean {
        throw UnsupportedOperationException()
    }

    override fun iterator(): MutableIterator<IN> {
        throw UnsupportedOperationException()
    }

    override fun retainAll(elements: Collection<IN>): Boolean {
        throw UnsupportedOperationException()
    }

    override fun removeAll(elements: Collection<IN>): Boolean {
        throw UnsupportedOperationException()
    }

    override fun remove(element: IN): Boolean {
        throw UnsupportedOperationException()
    }

    override fun containsAll(elements: Collection<IN>): Boolean {
        throw UnsupportedOperationException()
    }

    override fun contains(element: IN): Boolean {
        throw UnsupportedOperationException()
    }

    /**
     * Bulk adds are rejected too, so elements must arrive one at a time.
     */
    override fun addAll(elements: Collection<IN>): Boolean {
        throw UnsupportedOperationException()
    }

    override fun add(element: IN): Boolean {
        inc(element)
        count++
        return true
    }

    abstract fun inc(it: IN)

    abstract fun calc(): OUT
}
