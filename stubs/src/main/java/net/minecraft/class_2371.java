// Stand-in for Minecraft 1.21.4 class_2371 (DefaultedList, intermediary name): a fixed-size list whose slots start at a default value.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_2371<E> extends AbstractList<E> {
    private final List<E> delegate;

    protected class_2371(List<E> delegate) { this.delegate = delegate; }

    /**
     * Accepts a null default value, where Minecraft's ofSize rejects it.
     */
    public static <E> class_2371<E> method_10213(int size, E defaultValue) {
        return new class_2371<>(new ArrayList<>(Collections.nCopies(size, defaultValue)));
    }

    @Override
    public E get(int index) { return delegate.get(index); }

    @Override
    public E set(int index, E element) { return delegate.set(index, element); }

    @Override
    public int size() { return delegate.size(); }
}
