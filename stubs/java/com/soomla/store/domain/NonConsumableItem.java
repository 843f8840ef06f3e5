// Plain stand-in for the Soomla store billing library (not the real one): an item bought once (the app
// sells none).
package com.soomla.store.domain;

public class NonConsumableItem {
}
