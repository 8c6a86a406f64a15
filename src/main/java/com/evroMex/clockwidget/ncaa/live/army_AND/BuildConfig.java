package com.evroMex.clockwidget.ncaa.live.army_AND;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public final static boolean DEBUG = false;
}
