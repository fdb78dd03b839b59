/*
 * Declares a single no-argument success() callback for implementers to supply.
 */
package com.jeremyfeinstein.slidingmenu.lib;

public interface ToAppInterface {

    void success();
}
