/*
 * Login screen that reads the user name and password from its layout and hands them to a
 * fragment-scoped view model. The view model's loginResult decides the outcome: a message in the
 * error text, or a call to the hosting LoginBuyActivity on success. The sign-up and reset-password
 * buttons open URLs from string resources. Because views are looked up on each access, every view
 * property is null before onCreateView and after the view is destroyed.
 */
package com.velrotor.reader.login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.velrotor.reader.R
import com.velrotor.reader.base.BaseFragment
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import com.velrotor.reader.ui.LoginBuyActivity
import javax.inject.Inject

/**
 * User name and password login of LoginBuyActivity. Brands subclass it for their own layout; the
 * views are looked up on each access, so they follow a recreated view.
 */
open class StandardLoginFragment : BaseFragment() {

    @Inject
    lateinit var userPreferences: UserPreferences

    /**
     * Created on first access and scoped to this fragment, so it outlives a recreated view and
     * keeps alternativeInput.
     */
    protected val viewModel: StandardLoginFragmentViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(StandardLoginFragmentViewModel::class.java)
    }

    /**
     * Each access runs findViewById on the current view. A subclass layout without one of these
     * ids just loses that feature, because every use goes through ?.
     */
    protected val usernameInput: EditText? get() = view?.findViewById(R.id.username_input)
    protected val passwordInput: EditText? get() = view?.findViewById(R.id.password_input)
    /** The fields carry their own hints. */
    protected val usernameHintInput: TextView? get() = usernameInput
    protected val passwordHintInput: TextView? get() = passwordInput
    protected val loginButton: Button? get() = view?.findViewById(R.id.login_button)
    protected val signUpButton: Button? get() = view?.findViewById(R.id.sign_up_button)
    protected val resetPasswordButton: Button? get() = view?.findViewById(R.id.reset_password_button)
    private val errorText: TextView? get() = view?.findViewById(R.id.login_error)

    override fun injectDaggerComponent() {
        GenericComponentWrapper.getComponent(requireActivity().application).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.standard_login_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing or empty argument shows nothing.
        arguments?.getString("error_login_key")?.takeIf { it.isNotEmpty() }?.let { showError(it) }
        loginButton?.setOnClickListener {
            // Hides the previous message before a new attempt; showError makes it visible again.
            errorText?.visibility = View.GONE
            // Missing fields become empty strings, which the view model answers with its
            // empty-fields message.
            viewModel.login(usernameInput?.text?.toString() ?: "", passwordInput?.text?.toString() ?: "")
        }
        signUpButton?.setOnClickListener { openUrl(R.string.url_sign_up) }
        resetPasswordButton?.setOnClickListener { openUrl(R.string.url_reset_password) }
        // Observing with the view's lifecycle drops the observer along with the view; a recreated
        // view observes again and gets the latest result replayed.
        viewModel.loginResult.observe(viewLifecycleOwner) { error ->
            if (error != null) showError(error) else (activity as? LoginBuyActivity)?.onLoginSucceeded()
        }
    }

    /** The login source handed in by the caller ("loginbuy.alternative_input_key"). */
    protected fun setAlternativeInputFromIntent(alternativeInput: String?) {
        viewModel.alternativeInput = alternativeInput
    }

    private fun showError(message: String) {
        errorText?.text = message
        errorText?.visibility = View.VISIBLE
    }

    private fun openUrl(id: Int) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(appResources.getString(id))))
    }
}
