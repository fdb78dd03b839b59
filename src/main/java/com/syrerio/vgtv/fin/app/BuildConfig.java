package com.syrerio.vgtv.fin.app;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.syrerio.vgtv.fin.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tvTv_DangBei";
  public static final int VERSION_CODE = 2100100001;
  public static final String VERSION_NAME = "1.000";
  public static final String FLAVOR_platform = "tv";
  public static final String SVN_REVISION_CODE = "72728";
  public static final String FLAVOR_entrance = "Tv_DangBei";
}
