package com.ai.bss.terminal.command.utils;

import java.nio.charset.StandardCharsets;

import org.springframework.data.redis.serializer.RedisSerializer;

/**
 * Values as plain UTF-8 text, as the DMP server writes them.
 */
public class MyStringRedisSerializer implements RedisSerializer<Object> {

    @Override
    public byte[] serialize(Object value) {
        // Any value is stored as its toString text, so it reads back as a String, not as the
        // original type. Null stays null both ways.
        return value == null ? null : value.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public Object deserialize(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
