/*
 * Two string keys kept as public static fields so that callers share one spelling of each.
 */
package org.apache.pig.impl.util;

public class Constants {
  public static String EXTRA_INTENT_CLIP_INFO = "clipInfo";
  public static String EXTRA_POSITION = "position";
}
