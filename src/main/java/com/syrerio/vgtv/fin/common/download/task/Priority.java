/*
 * Seven priority levels, declared from UI_TOP first to BG_LOW last.
 */
package com.syrerio.vgtv.fin.common.download.task;

public enum Priority {
UI_TOP, UI_NORMAL,UI_LOW,DEFAULT, BG_TOP, BG_NORMAL, BG_LOW
  ;
}
