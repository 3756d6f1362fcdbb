/*
 * Provides the subscription-number login and a shared helper that wires any two-field code login
 * form. The fragment supplies the texts and a sign-in lambda. bindCodeLogin checks the fields,
 * runs the lambda in a coroutine tied to the view's lifecycle, turns its exceptions into error
 * text and tells LoginBuyActivity on success.
 */
package com.velrotor.reader.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.velrotor.reader.R
import com.velrotor.reader.base.BaseFragment
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import kotlinx.coroutines.launch
import java.io.IOException
import javax.inject.Inject

/** Login with subscription number and postal code in LoginBuyActivity. */
class SubscriptionFragment : BaseFragment() {

    @Inject
    lateinit var authenticateManager: AuthenticateManager

    @Inject
    lateinit var userPreferences: UserPreferences

    override fun injectDaggerComponent() {
        GenericComponentWrapper.getComponent(requireActivity().application).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_code_login, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The number is stored only after login returns without throwing, so a refused or failed
        // login leaves the saved number as it was.
        bindCodeLogin(view, R.string.subscription_title, R.string.subscription_number_hint, R.string.subscription_code_hint) { number, code ->
            authenticateManager.login(number, code)
            userPreferences.setSubscriptionNumber(number)
        }
    }
}

/**
 * Fills layout fragment_code_login: the button runs signIn with both fields, shows the code's
 * error for an empty one or the server's for a refusal, and on success ends LoginBuyActivity's
 * login.
 */
internal fun Fragment.bindCodeLogin(view: View, titleId: Int, userHintId: Int, codeHintId: Int,
                                    signIn: suspend (String, String) -> Unit) {
    val user = ViewCompat.requireViewById<EditText>(view, R.id.code_login_user)
    val code = ViewCompat.requireViewById<EditText>(view, R.id.code_login_code)
    val error = ViewCompat.requireViewById<TextView>(view, R.id.code_login_error)
    ViewCompat.requireViewById<TextView>(view, R.id.code_login_title).setText(titleId)
    user.setHint(userHintId)
    code.setHint(codeHintId)
    ViewCompat.requireViewById<Button>(view, R.id.code_login_button).let { button ->
        button.setText(R.string.login_button)
        button.setOnClickListener {
            // Both values are trimmed, so fields holding only spaces count as empty.
            val u = user.text.toString().trim()
            val c = code.text.toString().trim()
            if (u.isEmpty() || c.isEmpty()) {
                error.setText(R.string.login_error_empty_fields)
                error.visibility = View.VISIBLE
                return@setOnClickListener
            }
            error.visibility = View.GONE
            // The view lifecycle scope cancels the sign-in when the view is destroyed, so no
            // result is written into a layout that is gone.
            viewLifecycleOwner.lifecycleScope.launch {
                try {
                    // onLoginSucceeded runs only when signIn returned normally, and only when the
                    // host is a LoginBuyActivity.
                    signIn(u, c)
                    (activity as? LoginBuyActivity)?.onLoginSucceeded()
                } catch (e: AuthenticationException) {
                    // A null or empty message from the exception falls back to the generic refusal
                    // text.
                    error.text = e.message?.takeIf { it.isNotEmpty() } ?: getString(R.string.login_error_refused)
                    error.visibility = View.VISIBLE
                } catch (e: IOException) {
                    // An IOException is shown as the network error and not as a refused login.
                    error.setText(R.string.login_error_network)
                    error.visibility = View.VISIBLE
                }
            }
        }
    }
}
