/*
 * An abstract base that adds a name to DBData for restriction types.
 */
package com.teldevio.home.spriteData;

public abstract class Restriction extends DBData {
    public String name;
}
