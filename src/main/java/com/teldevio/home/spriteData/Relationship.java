/*
 * Three roles, MANAGER, PLAYER and OWNER, as plain enum constants.
 */
package com.teldevio.home.spriteData;

public enum Relationship {
    MANAGER, PLAYER, OWNER
}
