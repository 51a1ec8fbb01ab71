package com.welnotix.android.framework;

public final class BuildConfig {
}
