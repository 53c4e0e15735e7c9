/*
 * Mutable pair of like and unlike counts; equality compares both counts, matching the generated
 * hashCode over the same fields.
 */
package com.jaldevex.eobi

data class CountBean(var likeCount : Int,var unLikeCount : Int) {
    override fun equals(other: Any?): Boolean {
        return if (this === other)
            true
        else if (other is CountBean && other.likeCount == this.likeCount &&
                other.unLikeCount == this.unLikeCount)
            true
        else
            false
    }
}
