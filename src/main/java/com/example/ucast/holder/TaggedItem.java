/*
 * Abstract RxJava Consumer of T that also holds an immutable tag of type P and an int offset,
 * which defaults to zero.
 */
package com.example.ucast.holder;

import io.reactivex.functions.Consumer;

public abstract class TaggedItem<P, T> implements Consumer<T> {

    private final P tag;
    private final int offset;

    public TaggedItem( P tag) {
        this(tag, 0);
    }

    public TaggedItem(P tag, int offset) {
        this.tag = tag;
        this.offset = offset;
    }

    public P getTag() {
        return this.tag;
    }
}
