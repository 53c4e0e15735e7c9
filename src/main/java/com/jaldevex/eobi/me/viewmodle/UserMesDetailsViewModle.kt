/*
 * Declares a ViewModel that adds nothing to BaseViewModle and only inherits its behaviour.
 */
package com.jaldevex.eobi.me.viewmodle

import com.example.library.base.BaseViewModle

class UserMesDetailsViewModle : BaseViewModle()
