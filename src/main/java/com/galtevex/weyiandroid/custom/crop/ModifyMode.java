package com.galtevex.weyiandroid.custom.crop;

/**
 * What a touch does to a CropArea: nothing, move it, or resize it.
 */
public enum ModifyMode {
    None, Move, Grow
}
