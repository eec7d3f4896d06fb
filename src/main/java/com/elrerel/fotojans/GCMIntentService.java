/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.elrerel.fotojans;

public class GCMIntentService {
}
