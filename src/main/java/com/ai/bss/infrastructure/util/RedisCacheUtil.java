/*
 * Wraps StringRedisTemplate for string reads and atomic increments; the command id sequence is one
 * such counter under a fixed key.
 */
package com.ai.bss.infrastructure.util;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Counters, sequences and plain-text values kept in Redis.
 */
@Component
public class RedisCacheUtil {

    private static final String TERMINAL_COMMAND_ID_SEQ = "terminalCommandIdSeq";

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    public Long getRedisTerminalCommandIdSeq() {
        return increase(TERMINAL_COMMAND_ID_SEQ);
    }

    public Long increase(String key) {
        // Redis INCR is atomic, so concurrent callers get distinct numbers; a missing key counts
        // from 0, so the first call returns 1.
        return stringRedisTemplate.opsForValue().increment(key);
    }

    public String getStringValueByKey(String key) {
        return stringRedisTemplate.opsForValue().get(key);
    }
}
