package com.syrerio.vgtv.fin.tv.bean;

import java.util.List;

/**
 * A list of search words.
 */
public class JsonSearchAllInfo {
    List<String> wordList;

    public List<String> getWordList() {
        return wordList;
    }
}
