/*
 * Converts between JSON array text and lists of strings using one shared Jackson mapper. Both
 * directions swallow failures: unreadable input yields a new empty list, and a failed write yields
 * null.
 */
package com.belvitro.artery.utils.mapping;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StringToListMapper {

    private static final ObjectMapper mapper = new ObjectMapper();

    public List<String> asList(String val) {
        try {
            // The anonymous TypeReference keeps the List<String> element type at runtime, so
            // ["a","b"] is read as a list of the two strings a and b.
            return mapper.readValue(val, new TypeReference<List<String>>() {
            });
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    public String asString(List<String> val) {
        try {
            return mapper.writeValueAsString(val);
        } catch (JsonProcessingException e) {
            return null;
        }
    }

}
