// Plain stand-in for the Soomla store billing library (not the real one): a hook into the store.
package com.soomla.store.hooks;

public interface IStoreHook {
}
