// Plain stand-in for the Soomla store billing library (not the real one): the SFClosingStoreEvent bus event.
package com.soomla.store.storefront.events;

public class SFClosingStoreEvent {
}
