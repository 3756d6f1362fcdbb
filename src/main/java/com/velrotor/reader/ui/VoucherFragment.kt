/*
 * Shows the shared code-login layout with the voucher texts and sends what the user types to
 * AuthenticateManager.login. onViewCreated passes the title and hint strings and a callback to
 * bindCodeLogin. The callback forwards the user and code unchanged.
 */
package com.velrotor.reader.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.velrotor.reader.R
import com.velrotor.reader.base.BaseFragment
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import javax.inject.Inject

/** Redeeming a voucher in LoginBuyActivity: the server checks the code as the account's key. */
class VoucherFragment : BaseFragment() {

    @Inject
    lateinit var authenticateManager: AuthenticateManager

    @Inject
    lateinit var userPreferences: UserPreferences

    override fun injectDaggerComponent() {
        // Fills the @Inject fields from the application's component. authenticateManager must be
        // set before the login callback runs, or the lateinit access throws.
        GenericComponentWrapper.getComponent(requireActivity().application).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_code_login, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindCodeLogin(view, R.string.voucher_title, R.string.voucher_user_hint, R.string.voucher_code_hint) { user, code ->
            authenticateManager.login(user, code)
        }
    }
}
