/*
 * Declares an empty package-private class with no members.
 */
package com.galtevex.weyiandroid.adapters;

class Placeholder {}
