/*
 * A growable FIFO queue stored in a circular array. add writes at tail and poll reads at head, and
 * both indexes wrap with a bit mask. The buffer is empty when head equals tail.
 */
package unnamed

open class RingBuffer<T> {
    /**
     * The capacity starts at 16 and only ever doubles, so it stays a power of two and size - 1
     * works as a wrap mask.
     */
    private var elements: Array<Any?> = arrayOfNulls(16)
    private var head = 0
    private var tail = 0

    @Suppress("UNCHECKED_CAST")
    fun poll(): T? {
        val head = head
        if (head == tail) return null
        val mask = elements.size - 1
        val element = elements[head]
        // The slot is cleared so the array keeps no reference to the polled element.
        elements[head] = null
        this.head = head.inc() and mask
        return element as T
    }

    fun add(o: T) {
        elements[tail] = o
        tail = (tail + 1) and (elements.size - 1)
        // A full buffer would make tail equal head, which reads as empty, so the buffer grows at
        // once.
        if (tail == head) grow()
    }

    // Doubles the capacity, unrolling the wrapped contents to start at index 0
    @Suppress("UNCHECKED_CAST")
    private fun grow() {
        val head = head
        val old = elements
        val elementsLength = old.size
        val newElements = arrayOfNulls<Any>(elementsLength shl 1)
        // For example, with size 16 and head 5, slots 5 to 15 move to 0 to 10, then slots 0 to 4
        // move to 11 to 15, and tail becomes 16.
        old.copyInto(newElements, 0, head, old.size)
        old.copyInto(newElements, old.size - head, 0, head)
        elements = newElements
        this.head = 0
        tail = elementsLength
    }

    fun isEmpty(): Boolean {
        return head == tail
    }
}
