/*
 * Base for the data models: every subclass shares one Gson instance, set up with DateDeserializer
 * for Date fields, and must provide toJson.
 */
package com.teldevio.home.spriteData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.teldevio.home.utils.DateDeserializer;

import java.io.Serializable;
import java.util.Date;

public abstract class SpriteData implements Serializable
{
    public static Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateDeserializer())
            .create();


    public abstract String toJson();
}
