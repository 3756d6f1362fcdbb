package com.velrotor.reader.adapters;

import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * State pager adapter that keeps the fragments it has instantiated, by position, until they are
 * destroyed, and tells listeners when a page's fragment is there.
 */
public abstract class RegisteringFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    /** Called once a page's fragment is instantiated and registered. */
    public interface OnItemInstantiatedListener {
        void onItemInstantiated(int position);
    }

    private final SparseArray<Fragment> registeredFragments = new SparseArray<>();
    private final List<OnItemInstantiatedListener> listeners = new ArrayList<>();
    private boolean avoidRestore;

    public RegisteringFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        for (OnItemInstantiatedListener listener : listeners) {
            listener.onItemInstantiated(position);
        }
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /** The next saved state handed to the adapter is dropped, so fresh fragments are built. */
    public void avoidRestore() {
        avoidRestore = true;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (avoidRestore) {
            avoidRestore = false;
            return;
        }
        super.restoreState(state, loader);
    }

    public void addItemInstantiatedListener(OnItemInstantiatedListener listener) {
        listeners.add(listener);
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    public SparseArray<Fragment> getRegisteredFragments() {
        return registeredFragments;
    }
}
