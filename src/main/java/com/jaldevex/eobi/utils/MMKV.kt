/*
 * Wraps the default MMKV instance as app-wide key-value storage with typed save and get helpers
 * plus two bulk removals. The instance is fetched when this object is first used, so MMKV must
 * already be initialized by then.
 */
package com.jaldevex.eobi.utils

object MMKV {
    var mkv = com.tencent.mmkv.MMKV.defaultMMKV()
    /**** 存 String ***/
    fun saveString(key: String, str: String) {
        mkv.encode(key, str)
    }
    /**** 存 Bool ***/
    fun saveBool(key: String, bool: Boolean) {
        mkv.encode(key, bool)
    }
    /**** 存 Int ***/
    fun saveInt(key: String, num: Int) {
        mkv.encode(key, num)
    }
    /**** 存 Long ***/
    fun saveLong(key: String, numLong: Long) {
        mkv.encode(key, numLong)
    }
    /**** 存 Float ***/
    fun saveFloat(key: String, numFloat: Float) {
        mkv.encode(key, numFloat)
    }
    /**** 取 String ***/
    fun getString(key: String): String {
        // A missing key reads as an empty string, while the numeric getters below fall back to
        // MMKV's own default of zero.
        return mkv.decodeString(key, "")
    }
    /**** 取 Int ***/
    fun getInt(key: String): Int {
        return mkv.decodeInt(key)
    }
    /**** 取 Long ***/
    fun getLong(key: String): Long {
        return mkv.decodeLong(key)
    }
    /**** 取 Float ***/
    fun getFloat(key: String): Float {
        return mkv.decodeFloat(key)
    }
    /**** 取 Boolean ***/
    fun getBool(key: String, defaultValue: Boolean = false): Boolean {
        return mkv.decodeBool(key, defaultValue)
    }

    /**
     * 删除全部key
     */
    fun remove() {
        // Removes only the keys listed in Constants.keys; values stored under any other key
        // survive.
        mkv.removeValuesForKeys(Constants.keys)
    }

    /**
     * 删除用户信息
     */
    fun removeLoginToken(){
        mkv.removeValueForKey("user_token")
        mkv.removeValueForKey("user_id")
    }
}
