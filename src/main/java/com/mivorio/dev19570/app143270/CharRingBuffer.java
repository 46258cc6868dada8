/*
 * Circular char buffer whose capacity is rounded up to a power of two, so indices wrap with a bit
 * mask instead of modulo. head marks the first char and size the count. Once full, addLast
 * overwrites the oldest char and addFirst overwrites the last one. endsWith compares the newest
 * chars against a pattern, and toString copies the contents out in order, joining a run that wraps
 * past the array end.
 */
package com.mivorio.dev19570.app143270;

import java.util.NoSuchElementException;

public final class CharRingBuffer {
    public CharRingBuffer(int capacity) {

        // Round the capacity up to a power of two (minimum 4).
        if (capacity >= 4) {
            // Subtracting one keeps exact powers of two unchanged. The shifts then smear the top
            // bit downward: 5 becomes 4 (0b100), smears to 0b111, and the increment gives 8.
            int initialCapacity = capacity - 1;
            initialCapacity |= (initialCapacity >>> 1);
            initialCapacity |= (initialCapacity >>> 2);
            initialCapacity |= (initialCapacity >>> 4);
            initialCapacity |= (initialCapacity >>> 8);
            initialCapacity |= (initialCapacity >>> 16);
            initialCapacity++;

            capacity = initialCapacity;
        } else {
            capacity = 4;
        }

        buffer = new char[capacity];
        // With length 8 the mask is 7 (0b111), so i & 7 equals i mod 8 and also wraps -1 to 7.
        mask = buffer.length - 1;
    }

    public int remaining() {
        return buffer.length - size;
    }

    public void addFirst(final char theChar) {
        // From head 0 with capacity 8 this gives (0 - 1) & 7 = 7. When the buffer is full, that
        // slot holds the last char, which is then overwritten.
        head = (head - 1) & mask;
        buffer[head] = theChar;

        if (size != buffer.length) {
            size++;
        }
    }

    public boolean endsWith(CharSequence pattern) {
        boolean retValue = false;

        if (size >= pattern.length()) {
            int len = pattern.length();

            // offset may run past the array end and is masked per index. With head 6, size 4,
            // capacity 8 and a 2-char pattern, offset is 8, read as slots 0 and 1.
            int offset = (head + size - pattern.length());

            for (int i = 0; i < len; i++) {
                if (buffer[(offset + i) & mask] != pattern.charAt(i)) {
                    return false;
                }
            }

            retValue = true;
        }

        return retValue;
    }

    public boolean endsWith(final char[] pattern) {
        boolean retValue = false;

        if (size >= pattern.length) {
            int len = pattern.length;

            int offset = (head + size - pattern.length);

            for (int i = 0; i < len; i++) {
                if (buffer[(offset + i) & mask] != pattern[i]) {
                    return false;
                }
            }

            retValue = true;
        }

        return retValue;
    }

    public char removeFirst() {
        if (size == 0) {
            throw new NoSuchElementException();
        }

        char retVal = buffer[head];
        head = (head + 1) & mask;
        size--;

        return retVal;
    }

    public boolean addLast(final char theChar) {
        int index = (head + size) & mask;

        buffer[index] = theChar;

        if (size == buffer.length) {
            // The write went into the oldest slot, so head advances to keep size at capacity.
            head = (head + 1) & mask;
        } else {
            size++;
        }

        return true;
    }

    public char peekFirst() {
        // An empty buffer yields the char 0, which cannot be told apart from a stored '\0'.
        return (size == 0) ? 0 : buffer[head];
    }

    public char peekLast() {
        return (size == 0) ? 0 : buffer[(head + size - 1) & mask];
    }

    @Override
    public String toString() {
        char[] buffer = new char[size];

        if (size > 0) {
            int headIndex = head;
            // tailIndex is one past the last char and equals head when the buffer is full.
            int tailIndex = (head + size) & mask;

            if (headIndex < tailIndex) {
                System.arraycopy(this.buffer, headIndex, buffer, 0, size);
            } else if (headIndex == 0) {
                // If head is 0 the buffer doesn't need to wrap.
                System.arraycopy(this.buffer, 0, buffer, 0, size);
            } else if (headIndex >= tailIndex) {
                // In the wrapped case with capacity 8, head 6 and size 4, tail is 2: slots 6 and 7
                // are copied first, then slots 0 and 1.
                int numToEnd = this.buffer.length - headIndex;
                System.arraycopy(this.buffer, headIndex, buffer, 0, numToEnd);
                System.arraycopy(this.buffer, 0, buffer, numToEnd, tailIndex);
            }
        }

        return new String(buffer);
    }

    final char[] buffer;

    int head;

    int mask;

    int size;
}
