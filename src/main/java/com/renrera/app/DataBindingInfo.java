/*
 * An empty marker type; it declares no fields or methods.
 */
package com.renrera.app;

public class DataBindingInfo {
}
