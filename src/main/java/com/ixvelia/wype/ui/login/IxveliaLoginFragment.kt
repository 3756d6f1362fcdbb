/*
 * Shows the login screen and picks one of two layouts from a boolean resource. When the user is
 * already logged in, it shows a sign-out view instead. In the telecom-switch layout, a button and
 * a clickable span switch the form between telecom and subscription credentials. Views are fetched
 * through getters on every access, so each one reads whatever view currently exists. All texts
 * come through the lazily fetched volatileResources.
 */
package com.ixvelia.wype.ui.login

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixvelia.wype.R
import com.velrotor.reader.Application
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.login.StandardLoginFragment
import com.velrotor.reader.ui.LoginBuyActivity
import com.velrotor.reader.utilities.ActivityUtility

@Keep
class IxveliaLoginFragment : StandardLoginFragment() {

    /** Shared preferences to handle user login **/
    private val userPref: UserPreferences by lazy {
        UserPreferences.getInstance()
    }

    /**
     * These views are looked up on each access, so they follow a recreated view, and give null
     * while there is no view.
     */
    private val loginTitle: TextView? get() = view?.findViewById<View>(R.id.login_title) as? TextView

    private val loginDescription: TextView? get() = view?.findViewById<TextView>(R.id.login_description)

    private val signUpDescription: TextView? get() = view?.findViewById<View>(R.id.sign_up_description) as? TextView

    private val infoTelecomAccessTextView: TextView? get() = view?.findViewById<View>(R.id.tv_info_telecom_access) as? TextView

    private val closeButton: Button? get() = view?.findViewById<View>(R.id.login_close_button) as? Button

    private val telecomSwitchBtn: Button? get() = view?.findViewById<View>(R.id.btn_telecom_login_switch) as? Button

    private val orTextView: TextView? get() = view?.findViewById<View>(R.id.tv_ixvelia_or) as? TextView

    private val dividerLayout: ConstraintLayout? get() = view?.findViewById<View>(R.id.cl_login_divider) as? ConstraintLayout

    private val infoSubscriptionAccessTextView: TextView? get() = view?.findViewById<View>(R.id.tv_info_subscription_access) as? TextView

    private val volatileResources by lazy {
        Application.getVR()
    }

    /**
     * The same boolean decides the layout here and the setup in onViewCreated, so the two stay
     * consistent.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layoutId = if(volatileResources.getBoolean(R.bool.wype_use_telecom_switch_layout))
            R.layout.telecom_switch_login_fragment
        else
            R.layout.standard_login_fragment

        // The view is not attached here (false); returning it lets the fragment framework attach
        // it.
        val view = inflater.inflate(
            layoutId,
            container,
            false
        )

        val activity = activity
        // The value is fetched by key from the activity intent or the saved state. The cast throws
        // if the stored value is not a ProvisionalItem.
        val provisional = ActivityUtility.getExtra(activity?.intent, savedInstanceState, "loginbuy.provisional_key") as ProvisionalItem?
        viewModel.setPendingProvisional(provisional)

        val alternativeInput = ActivityUtility.getExtra(
            activity?.intent,
            savedInstanceState,
            "loginbuy.alternative_input_key"
        ) as String?
        setAlternativeInputFromIntent(alternativeInput)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The super call runs first, so the base class has set up the inherited inputs and buttons
        // before this code changes them.
        super.onViewCreated(view, savedInstanceState)

        // Change layout to "Du er logget ind som: ..." if user is logged in.
        if (userPref.isLoggedIn()) changeToLoggedInView()
        else if (volatileResources.getBoolean(R.bool.wype_use_telecom_switch_layout)) {
            orTextView?.text = volatileResources.getString(R.string.wype_or)
            infoTelecomAccessTextView?.movementMethod = LinkMovementMethod.getInstance()
            // These are the subscription hints that switchToSubscription also sets, so the form
            // starts in subscription mode.
            usernameHintInput?.hint = volatileResources.getString(R.string.wype_username)
            passwordHintInput?.hint = volatileResources.getString(R.string.wype_password)
            telecomSwitchBtn?.text = volatileResources.getString(R.string.wype_telecom_login_switch)

            telecomSwitchBtn?.setOnClickListener {
                switchToTelecom()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun changeToLoggedInView() {
        // The cast throws ClassCastException if the host activity is non-null but not a
        // LoginBuyActivity.
        val activity = activity as LoginBuyActivity?
        usernameInput?.visibility = View.GONE
        passwordInput?.visibility = View.GONE
        signUpDescription?.visibility = View.GONE
        signUpButton?.visibility = View.GONE
        resetPasswordButton?.visibility = View.GONE
        loginDescription?.visibility = View.GONE
        infoTelecomAccessTextView?.visibility = View.GONE


        // The result is an empty string both when there are no arguments and when the key is
        // missing, so the title never contains "null".
        val errorMessage = arguments?.getString(
            "error_login_key",
            ""
        ) ?: ""

        // The title shows the username followed by the error message, which may be empty.
        loginTitle?.text =
            """Du er logget ind som:  ${userPref.getUsername()}
                
$errorMessage
            """.trimMargin()

        loginButton?.setText(R.string.sign_out)
        // Logging out runs userPref.logout() before finishing the activity.
        loginButton?.setOnClickListener {
            // Logout runs before finish, so the preferences are cleared even if the activity is
            // torn down right after.
            userPref.logout()
            activity?.finish()
        }
        closeButton?.let {
            it.visibility = View.VISIBLE
            it.setOnClickListener {
                activity?.finish()
            }
        }
    }

    private fun switchToTelecom() {
        usernameHintInput?.hint = volatileResources.getString(R.string.wype_telecom_username)
        passwordHintInput?.hint = volatileResources.getString(R.string.wype_telecom_password)
        dividerLayout?.visibility = View.GONE
        signUpDescription?.visibility = View.GONE
        signUpButton?.visibility = View.GONE
        infoTelecomAccessTextView?.visibility = View.GONE
        telecomSwitchBtn?.visibility = View.GONE
        // The span range comes from two integer resources and must lie inside this string. For a
        // 40-character text, start 30 and end 40 works, but an end of 41 makes setSpan throw.
        val infoSubscriptionAccess = SpannableString(volatileResources.getString(R.string.wype_info_subscription_access))
        object : ClickableSpan() {
            override fun onClick(widget: View) {
                switchToSubscription()
            }
        }.let {
            infoSubscriptionAccess.setSpan(
                it,
                volatileResources.getInteger(R.integer.wype_info_subscription_access_span_start),
                volatileResources.getInteger(R.integer.wype_info_subscription_access_span_end),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // Apply the spannable to textView
        infoSubscriptionAccessTextView?.setText(infoSubscriptionAccess, TextView.BufferType.SPANNABLE)
        // Without LinkMovementMethod, the ClickableSpan would be drawn but would not respond to
        // taps.
        infoSubscriptionAccessTextView?.movementMethod = LinkMovementMethod.getInstance()
        infoSubscriptionAccessTextView?.visibility = View.VISIBLE
    }

    /**
     * Undoes switchToTelecom. It restores the same hints as the initial setup and shows every view
     * that switchToTelecom hid.
     */
    private fun switchToSubscription() {
        usernameHintInput?.hint = volatileResources.getString(R.string.wype_username)
        passwordHintInput?.hint = volatileResources.getString(R.string.wype_password)
        infoSubscriptionAccessTextView?.visibility = View.GONE
        dividerLayout?.visibility = View.VISIBLE
        signUpDescription?.visibility = View.VISIBLE
        signUpButton?.visibility = View.VISIBLE
        infoTelecomAccessTextView?.visibility = View.VISIBLE
        telecomSwitchBtn?.visibility = View.VISIBLE
    }

}
