package com.quavaren.player.util;

/**
 * Holder for four strings
 */
public final class StringQuad
{
    /**
     * Plain mutable holder; every field starts null.
     */
    public String first;
    public String second;
    public String third;
    public String fourth;
}
