package com.garvevo.iphone5s.fingerprint;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
