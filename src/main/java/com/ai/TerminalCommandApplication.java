/*
 * Starts the Spring Boot application with asynchronous method execution turned on, and defines the
 * Redis template that the context injects wherever Object keys and values are wanted.
 */
package com.ai;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.scheduling.annotation.EnableAsync;

@SpringBootApplication
@EnableAsync
public class TerminalCommandApplication {

    public static void main(String[] args) {
        SpringApplication.run(TerminalCommandApplication.class, args);
    }

    /**
     * Keys as plain text, so that the keys a DMP server writes are read as they are.
     */
    @Bean
    public RedisTemplate<Object, Object> redisTemplate(RedisConnectionFactory redisConnectionFactory) {
        RedisTemplate<Object, Object> template = new RedisTemplate<>();
        template.setConnectionFactory(redisConnectionFactory);
        // Only the key serializer is set, so values and hash entries keep the template's default
        // JDK serializer.
        template.setKeySerializer(new StringRedisSerializer());
        return template;
    }
}
