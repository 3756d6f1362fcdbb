/*
 * Assigns a supplied KioskRepository to a KioskGridFragment's kioskRepository field, letting that
 * dependency be injected after construction.
 */
package com.velrotor.reader.ui.kioskcontent;

import com.velrotor.reader.base.network.repository.KioskRepository;

public final class KioskGridFragment_MembersInjector {
    public static void injectKioskRepository(KioskGridFragment instance, KioskRepository kioskRepository) {
        instance.kioskRepository = kioskRepository;
    }
}
