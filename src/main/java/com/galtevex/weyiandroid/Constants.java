/*
 * An empty final class with no fields or methods that nothing can extend.
 */
package com.galtevex.weyiandroid;

public final class Constants {}
