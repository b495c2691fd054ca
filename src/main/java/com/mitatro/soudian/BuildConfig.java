package com.mitatro.soudian;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
