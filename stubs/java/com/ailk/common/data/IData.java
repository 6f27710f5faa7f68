/*
 * Stand-in for the maker's general library (com.ailk.common), which no registry serves: a map of
 * named values.
 */
package com.ailk.common.data;

import java.util.Map;

public interface IData extends Map<String, Object> {
}
