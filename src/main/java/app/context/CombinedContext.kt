/*
 * Implements a coroutine context as a linked chain in which each node holds one element and a left
 * context. Lookups walk from the most recently added element toward the left, while fold visits
 * elements leftmost first. minusKey rebuilds only the nodes to the right of the removed element
 * and reuses the rest. Two contexts are equal when they have the same size and each element of one
 * is found by its key in the other.
 */
package app.context

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * A coroutine context made of a left context and one element added after it.
 */
class CombinedContext(
    private val element: CoroutineContext.Element,
    private val left: CoroutineContext
) : CoroutineContext, Serializable {
    
    /**
     * Walks the chain in a loop rather than by recursion, so the rightmost matching element wins
     * and deep chains add no stack frames; the leftmost context answers the last lookup.
     */
    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        var cur = this
        while (true) {
            cur.element.get(key)?.let { return it }
            val next = cur.left
            if (next is CombinedContext) cur = next else return next.get(key)
        }
    }
    
    /**
     * Folds the left part first, so the operation sees elements in the order they were added.
     */
    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        operation(left.fold(initial, operation), element)
    
    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        // When this node's element has the key, dropping it leaves exactly the left context.
        element.get(key)?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            // Returning this when nothing was removed keeps the same instance.
            newLeft === left -> this
            // A node with an empty left collapses to its bare element.
            newLeft === EmptyCoroutineContext -> element
            else -> CombinedContext(element, newLeft)
        }
    }
    
    override fun equals(other: Any?): Boolean =
        this === other ||
            (other is CombinedContext && other.size() == size() && other.containsAll(this))
    
    /**
     * Starts at 2 because the last node counts both its element and its non-combined left; for
     * example, CombinedContext(a, CombinedContext(b, c)) gives 3.
     */
    private fun size(): Int {
        var size = 2
        var cur = this
        while (true) {
            cur = cur.left as? CombinedContext ?: return size
            size++
        }
    }
    
    private fun contains(element: CoroutineContext.Element): Boolean = get(element.key) == element
    
    private fun containsAll(context: CombinedContext): Boolean {
        var cur = context
        while (true) {
            if (!contains(cur.element)) return false
            val next = cur.left
            // Treats the innermost left context as an Element when checking it.
            if (next is CombinedContext) cur = next else return contains(next as CoroutineContext.Element)
        }
    }
    
    override fun hashCode(): Int = left.hashCode() + element.hashCode()
    
    /**
     * Joins the elements leftmost first with ", " inside brackets.
     */
    override fun toString(): String = "[" + fold("") { acc, element ->
        if (acc.isEmpty()) element.toString() else "$acc, $element"
    } + "]"
}
