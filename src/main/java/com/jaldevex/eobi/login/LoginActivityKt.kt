package com.jaldevex.eobi.login

/**
 * These are event codes. Receivers tell a successful login (1001) apart from an expired session
 * (1007).
 */
const val login_suucess = 1001
const val login_time_out = 1007
