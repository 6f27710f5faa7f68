/*
 * Stand-in for the maker's general library (com.ai.abc), which no registry serves: reads the binary
 * message layout stored as JSON under its code in the ai_metadata table.
 */
package com.ai.abc.metadata.service;

import com.ai.abc.apimapping.model.binary.BinarySpec;
import com.alibaba.fastjson.JSON;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class AiMetaDataServiceImpl implements IAiMetaDataService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Object getMetaDataObject(String code) {
        List<String> contents = jdbcTemplate.queryForList("select CONTENT from ai_metadata where CODE = ?", String.class, code);
        return contents.isEmpty() ? null : JSON.parseObject(contents.get(0), BinarySpec.class);
    }
}
