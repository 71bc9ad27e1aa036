/*
 * Declares an empty class with no fields or methods.
 */
package com.common.common.act;

public class EmptyBase {
}
