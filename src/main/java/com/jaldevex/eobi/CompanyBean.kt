/*
 * Serializable company profile record whose equality and hashing use only briefName, so sets and
 * maps treat copies differing in isFollowed as one company.
 */
package com.jaldevex.eobi

import java.io.Serializable

data class CompanyBean(val briefName:String, val briefDomain:String = "",
                       val briefIntro:String = "", val comId:String,
                       val fullName:String = "", val id:String = "",
                       val logo:String, var isFollowed:Int):Serializable {
    // Two companies count as equal when their brief names match
    override fun equals(other: Any?): Boolean {
        return this.briefName == (other as CompanyBean).briefName
    }

    /**
     * Hashes the same field equals compares, keeping the two consistent.
     */
    override fun hashCode() = briefName.hashCode()
}
