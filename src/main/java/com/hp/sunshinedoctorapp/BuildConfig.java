package com.hp.sunshinedoctorapp;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
