package com.example.ucast.holder;

import b.a.d.f;

public abstract class TaggedItem<T> implements f<T> {

    private final Object tag;
    private final int offset;

    public <P> TaggedItem( P tag) {
        this(tag, 0);
    }

    public <P> TaggedItem(P tag, int offset) {
        this.tag = tag;
        this.offset = offset;
    }

    /**
     * Unchecked cast: asking for the wrong type throws ClassCastException where the caller assigns
     * the result.
     */
    public <P> P getTag() {
        return (P) this.tag;
    }
}
