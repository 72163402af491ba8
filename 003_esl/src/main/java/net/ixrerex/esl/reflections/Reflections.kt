package net.ixrerex.esl.reflections

import javassist.bytecode.ClassFile
import net.ixrerex.esl.coroutines.blocking
import net.ixrerex.esl.coroutines.launch
import net.ixrerex.esl.future.api.Completable
import net.ixrerex.esl.reflections.extensions.getPackage
import net.ixrerex.esl.reflections.extensions.javaClass
import net.ixrerex.esl.reflections.extensions.visit
import org.reflections.scanners.Scanner
import org.reflections.util.NameHelper
import kotlin.random.Random
import kotlin.reflect.KCallable
import kotlin.reflect.KFunction
import kotlin.reflect.KProperty
import kotlin.reflect.full.declaredMembers
import kotlin.reflect.full.instanceParameter
import kotlin.text.endsWith

object Reflections : Scanner, NameHelper {
    private val active: MutableSet<Int> = mutableSetOf()
    private var completable: Completable<Unit>? = null
    private var throwable: Throwable? = null

    val types: Types = Types()
    val functions: Functions = Functions()
    val properties: Properties = Properties()

    init {
        register("net.ixrerex.esl")
    }

    fun register(vararg packages: String) {
        // One completable covers every scan started before it settles; once it settles, exec
        // resets the state so the next register starts a new batch. The check and the add share
        // complete's lock, so a batch cannot settle between them.
        val id = Random.nextInt()
        synchronized(active) {
            if (completable == null) {
                completable = Completable()
                completable!!.exec {
                    throwable = null
                    completable = null
                }
            }

            active.add(id)
        }

        launch {
            try {
                org.reflections.Reflections(*packages, this@Reflections)
                complete(id)
            } catch (ex: Throwable) {
                complete(id, ex)
            }
        }
    }

    // Blocks until every pending scan has finished before running the block.
    internal fun <T> acquire(block: () -> T): T {
        completable?.run {
            blocking {
                await()
            }
        }
        return block()
    }


    /**
     * Clears a finished scan; the first recorded error wins, and only when no scan is pending is
     * the shared completable raised or completed.
     */
    private fun complete(id: Int, ex: Throwable? = null) {
        synchronized(active) {
            active.remove(id)
            if (ex != null) {
                throwable = throwable ?: ex
            }
            if (active.isEmpty()) {
                throwable?.let {
                    completable!!.raise(it)
                    return
                } ?: completable!!.complete(Unit)
            }
        }
    }

    /**
     * Scans can run on several coroutines at once, so index writes are serialised. The empty
     * result means nothing goes to the scanner's own store; lookups use the indexes filled here.
     */
    override fun scan(classFile: ClassFile): List<Map.Entry<String, String>> = synchronized(this) {
        val c = forClass(classFile.name).kotlin

        // Kotlin reflection lists nothing of synthetic classes and file facades (Metadata kinds 2
        // to 5), nor resolves the types in local and anonymous classes, so these are passed over;
        // only a facade's top-level members are indexed, through getPackage.
        val kind = c.java.getAnnotation(Metadata::class.java)?.kind ?: 1
        if (kind != 1 || c.java.isAnonymousClass || c.java.isLocalClass) {
            if (kind == 2 || kind == 5)
                c.getPackage().members.forEach { scanMember(it) }
            return emptyList()
        }

        types.all.add(c)
        c.annotations.forEach {
            types.annotatedWith[it.annotationClass.java].add(c)
        }

        c.visit().forEach {
            types.subtypes[it].add(c)
        }

        c.declaredMembers.forEach {
            scanMember(it)
        }

        emptyList()
    }

    private fun scanMember(callable: KCallable<*>) {
        if (callable is KFunction<*>) {
            functions.all.add(callable)
            callable.annotations.forEach {
                functions.annotatedWith[it.annotationClass.java].add(callable)
            }

            // The signature key leaves out the instance parameter, so member and top-level
            // functions with equal value parameters share a key.
            functions.withSignature[callable.parameters
                .filter { it != callable.instanceParameter }
                .map { it.type.javaClass }].add(callable)

            callable.returnType.javaClass.visit().forEach {
                functions.returns[it].add(callable)
            }
        } else if (callable is KProperty<*>) {
            properties.all.add(callable)
            callable.annotations.forEach {
                properties.annotatedWith[it.annotationClass.java].add(callable)
            }

            callable.returnType.javaClass.visit().forEach {
                properties.typeOf[it].add(callable)
            }
        }

    }
}
