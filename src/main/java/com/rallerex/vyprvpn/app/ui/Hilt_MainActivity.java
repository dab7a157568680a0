package com.rallerex.vyprvpn.app.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import callbacks.MainContextCallback;

import java.util.Objects;

public abstract class Hilt_MainActivity extends AppCompatActivity implements mc.b_2 {
    public jc.f_2 stateHolder;
    public volatile jc.a_2 componentManager;
    public final Object componentManagerLock = new Object();
    public boolean injected = false;

    public Hilt_MainActivity() {
        super();
        final Hilt_MainActivity activity = this;
        this.addOnContextAvailableListener(new MainContextCallback(activity));
    }

    @Override
    public final Object a() {
        return getComponentManager().a();
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory defaultFactory = super.getDefaultViewModelProviderFactory();
        ic.a_2.c_2 factories = ((ic.a_2.a_3) ac.c_2.v(this, ic.a_2.a_3.class)).a();
        return new ic.b_2(factories.a, Objects.requireNonNull(defaultFactory), factories.b);
    }

    public final jc.a_2 getComponentManager() {
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = new jc.a_2(this);
                }
            }
        }
        return componentManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jc.c_2 componentInfo = getComponentManager().e;
        jc.f_2 composite = ((jc.c_2.b_2) jc.c_2.b(componentInfo.b, componentInfo.c).a(gd.j_2.a(jc.c_2.b_2.class))).c;
        stateHolder = composite;
        if (composite.a == null) {
            CreationExtras extras = getDefaultViewModelCreationExtras();
            a3.h_2.g(composite.b, "setExtras should only be called for an Activity that extends ComponentActivity");
            composite.a = extras;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        jc.f_2 stateHolder = this.stateHolder;
        if (stateHolder != null) {
            stateHolder.a = null;
        }
    }
}
