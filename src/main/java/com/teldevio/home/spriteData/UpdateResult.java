/*
 * Result of a login call stating whether an update is needed and which version applies; fields
 * absent from the JSON keep false and "1.0.0".
 */
package com.teldevio.home.spriteData;

public class UpdateResult extends SpriteData {
    public boolean need_update = false;
    public String version = "1.0.0";

    public static UpdateResult fromJson(String json) {
        return gson.fromJson(json, UpdateResult.class);
    }

    @Override
    public String toJson() {
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        return "User{" +
                "need_update=" + need_update +
                ", version='" + version + '\'' +
                '}';
    }

}
