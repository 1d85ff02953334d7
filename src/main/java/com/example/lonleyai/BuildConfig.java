package com.example.lonleyai;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.example.lonleyai";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String GEMINI_API_KEY = "YOUR_GEMINI_API_KEY";
  public static final String SERVER_BASE_URL = "http://192.168.178.89:3000/";
  public static final String UNSPLASH_ACCESS_KEY = "YOUR_UNSPLASH_ACCESS_KEY";
}
