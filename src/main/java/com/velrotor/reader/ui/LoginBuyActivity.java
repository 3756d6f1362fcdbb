package com.velrotor.reader.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

import org.json.JSONObject;

/**
 * The login and buy screen. It hosts the brand's login fragment and, as the kiosk's flags say,
 * buying, subscription number and voucher. Callers start it for result 9001; RESULT_OK hands back
 * the extras they passed (the pending issue, page, article, search results or RSS item), so the
 * caller reopens what the user asked for.
 */
public class LoginBuyActivity extends BaseActivity {

    private static final String LOGIN_TAG = "login";

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getComponent(getApplication()).inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_buy);
        // Fragments are added only on the first create. After recreation the fragment manager
        // restores them.
        if (savedInstanceState == null) {
            JSONObject kiosk = appConfig.getNavDrawerConfig().getItemById(getNavDrawerItem());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Each section appears only when the kiosk's flag or its resource default allows it.
            if (supports(kiosk, "supports_login", R.bool.movefull_device_support_login)) {
                transaction.add(R.id.login_container, createLoginFragment(), LOGIN_TAG);
            }
            if (supports(kiosk, "supports_buy", R.bool.movefull_device_support_buy)) {
                transaction.add(R.id.buy_container, new BuyFragment());
            }
            if (supports(kiosk, "supports_subscription_number", R.bool.movefull_device_support_subscription_number)) {
                transaction.add(R.id.subscription_container, new SubscriptionFragment());
            }
            if (supports(kiosk, "supports_voucher", R.bool.movefull_device_support_voucher)) {
                transaction.add(R.id.voucher_container, new VoucherFragment());
            }
            transaction.commit();
        }
    }

    /**
     * The kiosk's own flag wins. A missing flag, or no kiosk entry, falls back to the bool
     * resource. For example, {"supports_buy": false} hides buying even when the resource is true.
     */
    private boolean supports(JSONObject kiosk, String flag, int defaultId) {
        boolean byDefault = appResources.getBoolean(defaultId);
        return kiosk != null ? kiosk.optBoolean(flag, byDefault) : byDefault;
    }

    /** The brand's login fragment (string login_fragment_class), given the caller's extras. */
    private Fragment createLoginFragment() {
        // The class named in login_fragment_class is instantiated by the fragment factory, so it
        // needs a public no-argument constructor.
        Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), appResources.getString(R.string.login_fragment_class));
        // The caller's extras are copied into the arguments; with no extras the fragment gets an
        // empty Bundle.
        fragment.setArguments(getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle());
        return fragment;
    }

    /**
     * Signed in, bought or redeemed: the caller gets RESULT_OK with its extras. With an issue or
     * RSS item waiting the screen closes so the caller opens it; else it shows who is logged in.
     */
    public void onLoginSucceeded() {
        // Without extras the caller still gets RESULT_OK, with an empty intent.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        setResult(RESULT_OK, new Intent().putExtras(extras));
        // The result is set before finish() so the caller receives it. Without a pending issue or
        // RSS list the screen stays open, and a login fragment, if one was added, is rebuilt.
        if (extras.containsKey("loginbuy.provisional_key") || extras.containsKey("extra_rss_list")) {
            finish();
        } else if (getSupportFragmentManager().findFragmentByTag(LOGIN_TAG) != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.login_container, createLoginFragment(), LOGIN_TAG)
                    .commit();
        }
    }
}
