package com.brilavan.core.common.router;

import android.util.SparseArray;

import java.util.HashMap;

/**
 * A module's table of services: each service interface maps to its implementations by key.
 */
public interface IModuleServiceProvider {
    HashMap<Class, SparseArray<Object>> getMap();
}
