/*
 * Bound service whose onBind hands each binding client a new plain Binder that declares no methods
 * of its own.
 */
package com.welnotix.android.activity;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class MyMockService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }
}
