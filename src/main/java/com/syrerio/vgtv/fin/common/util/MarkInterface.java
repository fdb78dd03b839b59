/*
 * Callback for reporting a click, identified by a source string.
 */
package com.syrerio.vgtv.fin.common.util;

public interface MarkInterface {

    public void markClick(String src);


}
