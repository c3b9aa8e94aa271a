/*
 * Callback given only the changed property's name; listeners re-read the value themselves.
 */
package com.braneria.android.sdk;

interface PropertyListener {
  public void propertyChanged(String name);
}
