/*
 * Stand-in for the maker's general library (com.ai.abc), which no registry serves: the store of
 * metadata objects, such as binary message layouts, by code.
 */
package com.ai.abc.metadata.service;

public interface IAiMetaDataService {

    Object getMetaDataObject(String code);
}
