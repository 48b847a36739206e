package com.quavaren.player.util;

/**
 * Empty placeholder class
 */
public final class Empty
{
}
