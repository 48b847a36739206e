/*
 * Empty final class with no fields or methods.
 */
package com.quavaren.player.model;

public final class Defaults {}
