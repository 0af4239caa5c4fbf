package com.dropbox.client2.a;

public final class d extends a {
    /**
     * Final and fixed at -1, so every instance reports -1.
     */
    public final long a = -1;
}
