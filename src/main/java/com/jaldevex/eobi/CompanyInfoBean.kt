/*
 * Holds one company's profile as a single immutable record: identity and registration codes,
 * contact details, descriptions, status flags, a list of NewsBean items and a list of tag objects,
 * passed around whole through Java serialization.
 */
package com.jaldevex.eobi

import java.io.Serializable

/**
 * Fields given an empty-string default may be left out when constructing. The rest must be
 * supplied. Serializing works only if the list elements are serializable too.
 */
data class CompanyInfoBean(
        val address: String,
        val adminId: String,
        val establishTime: String = "",
        val email: String = "",
        val baikeLink: String,
        val busNum: String,
        val comId: String,
        val briefIntro: String = "",
        val createdAt: String,
        val fundingDate: String,
        val id: String,
        val info: String,
        val iyiouMessagePVOS: List<NewsBean>,
        val legalPerson: String,
        val logo: String,
        val name: String,
        val fullName: String = "",
        val briefName: String = "",
        val isFollowed: Int,
        val operatingStatus: Int,
        val orgCode: String = "",
        val socCode: String = "",
        val source: String = "",
        val staff: String = "",
        val detailIntro: String = "",
        val webSite: String = "",
        val status: Int,
        val tel: String = "",
        val type: Int,
        val updatedAt: String = "",
        val province: String = "",
        val webUrl: String,
        val iyiouBiCompanyTagDBOS: List<IyiouBiCompanyTagDBOS>

) : Serializable
