/*
 * Makes per-class loggers. getLogger(Class) gives a prefix built from the class's simple name,
 * such as "GamesManager: ", and getLogger() gives none. Every log method has an empty body.
 */
package com.pelvevio.words.utils;

/**
 * Logger with a per-class message prefix. All log calls are no-ops.
 */
public class Logger {
  private static final String APP_TAG = "Words";
  private final String mLogPrefix;
  
  public static Logger getLogger(Class<?> cls) {
    return new Logger(cls.getSimpleName() + ": ");
  }
  
  public static Logger getLogger() {
    return new Logger();
  }
  
  private Logger() {
    mLogPrefix = null;
  }
  
  
  private Logger(String logPrefix) {
    mLogPrefix = logPrefix;
  }
  
  /**
   * Prepends the prefix when one is set; a logger from getLogger() returns the message unchanged.
   */
  private String getMsg(String msg) {
    return mLogPrefix != null ? mLogPrefix + msg : msg;
  }
  
  public void v(String msg) {
  }
  
  public void v(String msg, Throwable tr) {
  }
  
  public void i(String msg) {
  }
  
  public void i(String msg, Throwable tr) {
  }
  
  public void d(String msg) {
  }
  
  public void d(String msg, Throwable tr) {
  }
  
  public  void w(String msg) {
  }
 
  public void w(String msg, Throwable tr) {
  }
  
  public void e(String msg) {
  }
  
  public void e(String msg, Throwable tr) {
  }
  
}
