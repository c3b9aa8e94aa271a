/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.rentavik.lib.component;

class AdaptorController$1 {}
