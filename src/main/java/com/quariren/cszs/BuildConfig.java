package com.quariren.cszs;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
