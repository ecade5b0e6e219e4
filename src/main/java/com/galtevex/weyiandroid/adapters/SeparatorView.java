/*
 * Declares no fields or behaviour; its only member is a package-private no-argument constructor.
 */
package com.galtevex.weyiandroid.adapters;

class SeparatorView {


    SeparatorView() {

    }
}
